/*
 * Wraps the app's default SharedPreferences in one eagerly created instance and turns each stored
 * setting into a typed getter and setter with its own key and default. Callers reach it through
 * getInstance() and must call initSharedPreferences with a Context before any accessor, because
 * every accessor goes through the sp field. Writes use apply(), so the in-memory value changes at
 * once and the disk write finishes in the background. A few accessors add logic: the device id is
 * created on first read, dates once stored as strings are moved to longs, sentinel values map to
 * null, and some values are derived from theme or visibility flags. Two loaded flags live only in
 * static fields and are never written to disk.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.billing.Sku;
import com.sydalor.momentdiary.shop.ItemGroup;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.joda.time.LocalDate;

/**
 * This class offers a number of getters and setters to read SharedPreferences
 * quickly
 *
 */
@Singleton(selfManaged = true)
public class Preferences {

    /**
     * Null until initSharedPreferences runs, so any getter or setter called before that throws
     * NullPointerException. Every key below shares this one preferences file, so each key string
     * must stay unique.
     */
    private SharedPreferences sp;

    /**
     * Built when the class loads, so getInstance never returns null. The object still cannot be
     * used until initSharedPreferences has been called on it.
     */
    private static Preferences instance = new Preferences();

    private Preferences() {
    }

    public static Preferences getInstance() {
        return instance;
    }

    public void initSharedPreferences(Context context) {
        // Opens the default preferences file of the context's package. Calling this again opens
        // the same file, so values already stored are kept.
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * These strings are the names stored on disk. Renaming a constant changes nothing stored, but
     * changing its string leaves the old value unread, and the getter falls back to its default.
     */
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DIARY_DISPLAY_ORDER = "date_order";
    private static final String KEY_AUTOBACKUP_TIME = "auto_cloudbackup_timing";
    /**
     * The three OAuth getters return null when their key is unset, so callers can tell a missing
     * value from an empty one.
     */
    private static final String KEY_SECRET_KEY = "oas";
    private static final String KEY_ACCESS_TOKEN = "oaa";
    private static final String KEY_REFRESH_TOKEN = "oar";
    private static final String KEY_BGIMAGE = "bgImage";
    private static final String KEY_SKIN = "skin";
    private static final String KEY_ENABLE_SKIN = "enable_skin";
    private static final String KEY_SKIN_CONFIG_UPDATED_DATE = "skin_config_updated_date";

    private static final String KEY_OLD_DATE = "old_date_design";
    private static final String KEY_ENABLE_BGIMAGE = "enable_bgImage";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_COL = "col";
    private static final String KEY_DAYCOL = "dayCol";
    private static final String KEY_INVISIBLE = "enable_invisibleCard";
    private static final String KEY_ALPHA = "cardAlpha";
    private static final String KEY_COL_ALPHA = "col_alpha";

    private static final String KEY_CLASSIC_CALENDAR_BACK_ALPHA = "classic_calendar_back_alpha";
    private static final String KEY_SCROLL_CALENDAR_BACK_ALPHA = "scroll_calendar_back_alpha";

    private static final String KEY_IS_CLASSIC_CALENDAR_BACK_INVISIBLE = "is_classic_calendar_back_invisible";
    private static final String KEY_IS_SCROLL_CALENDAR_BACK_INVISIBLE = "is_scroll_calendar_back_invisible";

    private static final String KEY_TEXT_LIMITATION = "text_limitation";

    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_FONTCOL = "font_color";
    private static final String KEY_BASIS_FONT_COLOR = "basis_font_color";

    private static final String KEY_SCROLL_CALENDAR_FONT_COLOR = "scroll_calendar_font_color";
    private static final String KEY_SCROLL_CALENDAR_CELL_DIVIDER_COLOR = "scroll_calendar_cell_divider_color";

    private static final String KEY_CLASSIC_CALENDAR_FONT_COLOR = "classic_calendar_font_color";
    private static final String KEY_CLASSIC_CALENDAR_CELL_DIVIDER_COLOR = "classic_calendar_cell_divider_color";
    private static final String KEY_IS_SHOW_CLASSIC_CALENDAR_CELL_DIVIDER = "is_show_classic_calendar_cell_divider";
    private static final String KEY_CLASSIC_CALENDAR_FOCUS_CELL_COLOR = "classic_calendar_focus_cell_color";

    private static final String KEY_MAIN_ACTIVITY = "main_activity";
    private static final String KEY_LEFTHAND = "lefthand";
    private static final String KEY_FIRST_BOOT = "firstBoot";

    private static final String KEY_CALENDAR_THEME = "calendar_theme";
    private static final String KEY_CLOUD_CONNECTING = "cloud_connecting";
    private static final String KEY_COLOR_SELECT = "color_select";
    private static final String KEY_LAST_SYNC_DATE = "last_downloaded_date";
    private static final String KEY_LAST_UPLOADED_DATE = "last_uploaded_date";
    private static final String KEY_LAST_UPLOADED_DATE_PICT = "last_uploaded_date_pict";
    private static final String KEY_LAST_UPLOADED_TYPE = "last_uploaded_type";

    private static final String KEY_USER_NAME = "user_name_new";
    private static final String KEY_USER_PASSWORD = "user_pass_new";
    private static final String KEY_USER_EXIST = "user_exist";

    private static final String KEY_PASSCODE = "password";
    private static final String KEY_PWLOCK_RUNNING = "password_lock";
    private static final String KEY_PASSHINT = "passhint";
    private static final String KEY_DEFAULT_ADDRESS = "defaultadress";

    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_LAST_LATITUDE_STRING = "last_get_latitude";
    private static final String KEY_LAST_LONGITUDE_STRING = "last_get_longitude";

    public String getDeviceId() {
        // Returns an id that stays the same for this installation. The first call finds no value,
        // generates a random UUID string and saves it; later calls read it back. Because apply()
        // updates the in-memory map at once, another call in the same process sees the new id
        // before the disk write completes. Once app data is cleared the key is gone and a new id
        // is made.
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public String getDiaryDisplayOrder() {
        // Unset returns "descending". Any other stored string is passed through unchecked.
        return sp.getString(KEY_DIARY_DISPLAY_ORDER, "descending");
    }

    public Date getShopInfoUpdatedDate(
            Class<? extends ItemGroup> itemGroupClass) {
        // Chooses the key by simple class name, so only classes named exactly StickerGroup or
        // SkinGroup are accepted; a subclass with another simple name reaches the default branch
        // and throws IllegalArgumentException. The sticker key constant is declared further down,
        // which Java allows for a static final field.
        String className = itemGroupClass.getSimpleName();
        long updatedTimeInMillis;

        switch (className) {
            case "StickerGroup":
                updatedTimeInMillis = sp.getLong(KEY_STICKER_CONFIG_UPDATED_DATE, 0L);
                break;
            case "SkinGroup":
                updatedTimeInMillis = sp.getLong(KEY_SKIN_CONFIG_UPDATED_DATE, 0L);
                break;
            default:
                throw new IllegalArgumentException("unknown ItemGroup: "
                        + itemGroupClass.getSimpleName());
        }

        // An unset key gives 0L, the Unix epoch, so a group that was never updated compares as
        // older than any real update time.
        return new Date(updatedTimeInMillis);
    }

    public void setShopInfoUpdatedDate(
            Class<? extends ItemGroup> itemGroupClass, Date time) {
        // Uses the same name switch as the getter, so both accept the same two classes. time must
        // be non-null because getTime() is called on it, and the stored millis come back unchanged
        // from the getter.
        String className = itemGroupClass.getSimpleName();
        switch (className) {
            case "StickerGroup":
                sp.edit().putLong(KEY_STICKER_CONFIG_UPDATED_DATE, time.getTime()).apply();
                break;
            case "SkinGroup":
                sp.edit().putLong(KEY_SKIN_CONFIG_UPDATED_DATE, time.getTime()).apply();
                break;
            default:
                throw new IllegalArgumentException(
                        "unknown ItemGroup: " + itemGroupClass.getName()
                );
        }
    }

    public int getAutoCloudbackupTiming() {
        // Returns 0 when nothing is stored. The setter below stores any int without a range check.
        return sp.getInt(KEY_AUTOBACKUP_TIME, 0);
    }

    public void setAutoCloudbackupTiming(int timing) {
        sp.edit().putInt(KEY_AUTOBACKUP_TIME, timing).apply();
    }

    public String getOAuthSecretKey() {
        return sp.getString(KEY_SECRET_KEY, null);
    }

    public void setOAuthSecretKey(String secretKey) {
        // Passing null to any of these string setters removes the key, so the getter returns null
        // again.
        sp.edit().putString(KEY_SECRET_KEY, secretKey).apply();
    }

    public void setOAuthAccessToken(String accessToken) {
        sp.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getOAuthAccessToken() {
        return sp.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setOAuthRefreshToken(String refreshToken) {
        sp.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public String getOAuthRefreshToken() {
        return sp.getString(KEY_REFRESH_TOKEN, null);
    }

    public boolean isPassMode() {
        // Only the on/off flag of the passcode lock; the code itself is read separately through
        // getPassCode.
        return sp.getBoolean(KEY_PWLOCK_RUNNING, false);
    }

    public void setPassMode(boolean value) {
        sp.edit().putBoolean(KEY_PWLOCK_RUNNING, value).apply();
    }

    public String getPassCode() {
        // Returns an empty string, not null, when no passcode has been saved.
        return sp.getString(KEY_PASSCODE, "");
    }

    public void setPassCode(String s) {
        // Stores the string exactly as given; null removes the key, after which getPassCode
        // returns an empty string.
        sp.edit().putString(KEY_PASSCODE, s).apply();
    }

    public String getPassCodeHint() {
        return sp.getString(KEY_PASSHINT, "");
    }

    public void setPassCodeHint(String s) {
        sp.edit().putString(KEY_PASSHINT, s).apply();
    }

    public String getAdress() {
        // Returns an empty string rather than null when unset.
        return sp.getString(KEY_DEFAULT_ADDRESS, "");
    }

    public boolean isOldDesignEnabled() {
        return sp.getBoolean(KEY_OLD_DATE, false);
    }

    public void setOldDesignEnabled(boolean b) {
        sp.edit().putBoolean(KEY_OLD_DATE, b).apply();
    }

    public boolean isBgImageEnabled() {
        return sp.getBoolean(KEY_ENABLE_BGIMAGE, false);
    }

    public Uri getBgImageUri() {
        // Returns null whenever the background image flag is off, whatever URI is stored. When the
        // flag is on but no image key exists, Uri.parse("") gives an empty Uri rather than null,
        // so callers may get either.
        if (isBgImageEnabled()) {
            Uri uri = Uri.parse(sp.getString(KEY_BGIMAGE, ""));
            return uri;
        }
        return null;
    }

    /**
     * Parsed once at class load. A "#RRGGBB" string yields an ARGB int whose alpha is 0xFF, so
     * every default color here is fully opaque.
     */
    private final static int DEF_COL = Color.parseColor("#C21F1F");
    private final static int DEF_BACK_COL = Color.parseColor("#DFDFDF");
    private final static int DEF_FONT_COL = Color.parseColor("#000000");
    private final static int DEF_WHITE_COL = Color.parseColor("#FFFFFF");
    private final static int DEF_LIGHT_GRAY_COL = Color.parseColor("#D3D3D3");
    private final static int DEF_DARK_ORANGE_COL = Color.parseColor("#FF8C00");


    public int getBackgroundColor() {
        // Colors are stored as packed ARGB ints, so a value from Color or a color picker comes
        // back unchanged.
        return sp.getInt(KEY_BACKGROUND, DEF_BACK_COL);
    }

    public void setBackgroundColor(int color) {
        sp.edit().putInt(KEY_BACKGROUND, color).apply();
    }

    public int getColor() {
        return sp.getInt(KEY_COL, DEF_COL);
    }

    public void setColor(int color) {
        sp.edit().putInt(KEY_COL, color).apply();
    }

    public int getColorAlpha() {
        // Defaults to 180; the setter stores any int, so nothing keeps the value within a range.
        return(sp.getInt(KEY_COL_ALPHA, 180));
    }

    public void setColorAlpha(int value) {
        sp.edit().putInt(KEY_COL_ALPHA, value).apply();
    }

    public int getDayColor() {
        // Defaults to DEF_FONT_COL, the same default the font color getters use.
        return sp.getInt(KEY_DAYCOL, DEF_FONT_COL);
    }

    public void setDaycolor(int color) {
        sp.edit().putInt(KEY_DAYCOL, color).apply();
    }

    public boolean isCardInvisible() {
        return sp.getBoolean(KEY_INVISIBLE, false);
    }

    public int getCardAlpha() {
        // Derived rather than stored: the saved value is an offset added to 155. The default
        // offset 61 gives 216, and a saved 100 gives 255. An offset above 100 gives more than 255,
        // since nothing clamps it. While the card is invisible the offset is ignored and 0 is
        // returned.
        if (!isCardInvisible()) {
            return 155 + sp.getInt(KEY_ALPHA, 61);
        }
        return 0;
    }

    public void setCardAlpha(int val) {
        // Stores the raw offset, not the final alpha; passing 216 here would make getCardAlpha
        // return 371.
        sp.edit().putInt(KEY_ALPHA, val).apply();
    }

    public boolean isClassicCalendarBackInvisible() {
        return sp.getBoolean(KEY_IS_CLASSIC_CALENDAR_BACK_INVISIBLE, false);
    }

    public int getClassicCalendarBackAlpha() {
        // Unlike getCardAlpha the stored value is returned as is, 145 by default. The invisible
        // flag overrides it with 0 but leaves it stored, so clearing the flag brings it back.
        if (!isClassicCalendarBackInvisible()) {
            return(sp.getInt(KEY_CLASSIC_CALENDAR_BACK_ALPHA, 145));
        }
        return 0;
    }

    public void setClassicCalendarBackAlpha(int val) {
        sp.edit().putInt(KEY_CLASSIC_CALENDAR_BACK_ALPHA, val).apply();
    }

    public boolean isScrollCalendarBackInvisible() {
        return sp.getBoolean(KEY_IS_SCROLL_CALENDAR_BACK_INVISIBLE, false);
    }

    public int getScrollCalendarBackAlpha() {
        if (!isScrollCalendarBackInvisible()) {
            // Follows the same rule as the classic calendar with its own keys: 145 by default, 0
            // while the invisible flag is set.
            return(sp.getInt(KEY_SCROLL_CALENDAR_BACK_ALPHA, 145));
        }
        return 0;
    }

    public void setScrollCalendarBackAlpha(int val) {
        sp.edit().putInt(KEY_SCROLL_CALENDAR_BACK_ALPHA, val).apply();
    }

    public boolean isSetTextLimitation() {
        // Defaults to true, so text limitation is on until a false is stored.
        return sp.getBoolean(KEY_TEXT_LIMITATION, true);
    }

    public int getFontSize() {
        // Defaults to 18; the setter accepts any int.
        return sp.getInt(KEY_FONT_SIZE, 18);
    }

    public void setFontSize(int size) {
        sp.edit().putInt(KEY_FONT_SIZE, size).apply();
    }

    public int getFontColor() {
        return sp.getInt(KEY_FONTCOL, DEF_FONT_COL);
    }

    public void setFontColor(int col) {
        sp.edit().putInt(KEY_FONTCOL, col).apply();
    }

    public int getBasisFontColor() {
        return sp.getInt(KEY_BASIS_FONT_COLOR, DEF_FONT_COL);
    }

    public void setBasisFontColor(int col) {
        sp.edit().putInt(KEY_BASIS_FONT_COLOR, col).apply();
    }

    public int getScrollCalendarFontColor() {
        return sp.getInt(KEY_SCROLL_CALENDAR_FONT_COLOR, DEF_FONT_COL);
    }

    public void setScrollCalendarFontColor(int col) {
        sp.edit().putInt(KEY_SCROLL_CALENDAR_FONT_COLOR, col).apply();
    }

    public int getScrollCalndarCellDividerColor() {
        // Defaults to white, while the classic calendar divider defaults to light gray.
        return sp.getInt(KEY_SCROLL_CALENDAR_CELL_DIVIDER_COLOR, DEF_WHITE_COL);
    }

    public void setScrollCalendarCellDividerColor(int col) {
        sp.edit().putInt(KEY_SCROLL_CALENDAR_CELL_DIVIDER_COLOR, col).apply();
    }

    /**
     * Until one is chosen, white on the black calendar theme and black on the others.
     */
    public int getClassicCalendarFontColor() {
        // The fallback is worked out on every call, so changing the theme to or from "black"
        // changes the result only while no font color is saved; once a color is saved the theme no
        // longer matters. The theme match is case-sensitive.
        return sp.getInt(KEY_CLASSIC_CALENDAR_FONT_COLOR, getCalendarTheme().equals("black") ? DEF_WHITE_COL : DEF_FONT_COL);
    }

    public void setClassicCalendarFontColor(int col) {
        sp.edit().putInt(KEY_CLASSIC_CALENDAR_FONT_COLOR, col).apply();
    }

    public int getClassicCalendarCellDividerColor() {
        // The divider color is kept even when getIsShowClassicCalendarCellDivider returns false,
        // its default.
        return sp.getInt(KEY_CLASSIC_CALENDAR_CELL_DIVIDER_COLOR, DEF_LIGHT_GRAY_COL);
    }

    public void setClassicCalendarCellDividerColor(int col) {
        sp.edit().putInt(KEY_CLASSIC_CALENDAR_CELL_DIVIDER_COLOR, col).apply();
    }

    public boolean getIsShowClassicCalendarCellDivider() {
        return sp.getBoolean(KEY_IS_SHOW_CLASSIC_CALENDAR_CELL_DIVIDER, false);
    }

    public int getClassicCalendarFocusCellColor() {
        // Defaults to DEF_DARK_ORANGE_COL until a color is saved.
        return sp.getInt(KEY_CLASSIC_CALENDAR_FOCUS_CELL_COLOR, DEF_DARK_ORANGE_COL);
    }

    public void setClassicCalendarFocusCellColor(int col) {
        sp.edit().putInt(KEY_CLASSIC_CALENDAR_FOCUS_CELL_COLOR, col).apply();
    }

    public String getMainActivity() {
        // Unset returns "diarylist".
        return sp.getString(KEY_MAIN_ACTIVITY, "diarylist");
    }

    public boolean getHandedness() {
        return sp.getBoolean(KEY_LEFTHAND, false);
    }

    public boolean isFirstBoot() {
        // Defaults to true, so a fresh install counts as a first boot until setFirstBoot(false) is
        // stored.
        return sp.getBoolean(KEY_FIRST_BOOT, true);
    }

    public void setFirstBoot(boolean value) {
        sp.edit().putBoolean(KEY_FIRST_BOOT, value).apply();
    }

    public boolean isCloudConnecting() {
        return sp.getBoolean(KEY_CLOUD_CONNECTING, false);
    }

    public void setCloudConnecting(boolean value) {
        sp.edit().putBoolean(KEY_CLOUD_CONNECTING, value).apply();
    }

    public String getCalendarTheme() {
        // Unset returns "yellow", which is not "black", so getClassicCalendarFontColor then falls
        // back to DEF_FONT_COL.
        return sp.getString(KEY_CALENDAR_THEME, "yellow");
    }

    public String getUserName() {
        // The user name and password getters return an empty string when unset.
        return sp.getString(KEY_USER_NAME, "");
    }

    public void setUserName(String name) {
        sp.edit().putString(KEY_USER_NAME, name).apply();
    }

    public String getPassword() {
        return sp.getString(KEY_USER_PASSWORD, "");
    }

    public void setPassword(String password) {
        sp.edit().putString(KEY_USER_PASSWORD, password).apply();
    }

    public boolean isUserPresent() {
        return sp.getBoolean(KEY_USER_EXIST, false);
    }

    public void setUserPresent(boolean value) {
        sp.edit().putBoolean(KEY_USER_EXIST, value).apply();
    }

    /**
     * DateFormat is not thread-safe, so each thread gets its own instance, created from DateUtils
     * the first time that thread calls df.get(). It parses dates stored as strings and both reads
     * and writes the media upload date.
     */
    private ThreadLocal<DateFormat> df = new ThreadLocal<DateFormat>() {

        @Override
        protected DateFormat initialValue() {
            return DateUtils.getDateTimeForPreferencesUtc();
        }
    };

    public Date getLastSyncDateTime() {
        // DateUtils.getMinDate() is both the result for an unset key and the fallback when a
        // string value cannot be parsed.
        Date time = DateUtils.getMinDate();
        try {
            // getLong throws ClassCastException when the key holds a value of another type; that
            // is how a date stored as a formatted string is noticed and sent to the branch below.
            long putValue = sp.getLong(KEY_LAST_SYNC_DATE, time.getTime());
            time = new Date(putValue);
        } catch (ClassCastException cce) {
            // format in correctly in old version appeared.
            String strTime = sp.getString(KEY_LAST_SYNC_DATE,
                    "1900-01-01T00:00:00+0000");

            try {
                // On ParseException, time keeps the min date set above, so an unparseable string
                // reads as never synced.
                time = df.get().parse(strTime);
            } catch (ParseException pe) {
                // do nothing here
            }

            // Only a parsed time later than the min date is written back. The setter stores it as
            // a long in place of the string, so later calls take the getLong path. A string that
            // parses to the min date or earlier stays a string and is parsed again on every call.
            if (time.after(DateUtils.getMinDate())) {
                this.setLastSyncDateTime(time);
            }
        }
        return time;
    }

    public void setLastSyncDateTime(Date lastDownloadTime) {
        // null removes the key, after which the getter returns DateUtils.getMinDate().
        if (lastDownloadTime == null) {
            sp.edit().remove(KEY_LAST_SYNC_DATE).apply();
            return;
        }
        sp.edit().putLong(KEY_LAST_SYNC_DATE, lastDownloadTime.getTime())
                .apply();
    }

    /**
     * このユーザーが最後にアップロードした日時を返します。
     * @return Date lastUploaded
     */
    public Date getLastUploadedDatetime() {
        // Same read-then-convert scheme as getLastSyncDateTime, applied to the upload key.
        Date time = DateUtils.getMinDate();
        try {
            long putValue = sp.getLong(KEY_LAST_UPLOADED_DATE, time.getTime());
            time = new Date(putValue);
        } catch (ClassCastException cce) {
            // format in correctly in old version appeared.
            String oldTime = sp.getString(KEY_LAST_UPLOADED_DATE,
                    "1900-01-01T00:00:00+0000");

            try {
                time = df.get().parse(oldTime);
            } catch (ParseException pe) {
                // do nothing here
            }

            // Writing the parsed value back as a long means a string that parses is converted on
            // the first read only.
            if (time.after(DateUtils.getMinDate())) {
                this.setLastUploadedDatetime(time);
            }
        }
        return time;
    }

    /**
     * このユーザーが最後にアップロードした日時を保存します。nullの場合は削除します。
     * @param datetime set
     */
    public void setLastUploadedDatetime(Date datetime) {
        if (datetime == null) {
            // After removal the getter returns DateUtils.getMinDate().
            sp.edit().remove(KEY_LAST_UPLOADED_DATE).apply();
            return;
        }
        sp.edit().putLong(KEY_LAST_UPLOADED_DATE, datetime.getTime())
                .apply();
    }

    public Date getLastPicturesUploadedDatetime() {
        // The same conversion scheme again, for picture uploads; the three copies must stay in
        // step if the stored format changes.
        Date time = DateUtils.getMinDate();
        try {
            long putValue = sp.getLong(KEY_LAST_UPLOADED_DATE_PICT, time.getTime());
            time = new Date(putValue);
        } catch (ClassCastException cce) {
            // format in correctly in old version appeared.
            String oldTime = sp.getString(KEY_LAST_UPLOADED_DATE_PICT,
                    "1900-01-01T00:00:00+0000");

            try {
                time = df.get().parse(oldTime);
            } catch (ParseException pe) {
                // do nothing here
            }

            if (time.after(DateUtils.getMinDate())) {
                this.setLastPicturesUploadedDatetime(time);
            }
        }
        return time;
    }

    public void setLastPicturesUploadedDatetime(Date datetime) {
        // null removes the key, so the getter falls back to the min date.
        if (datetime == null) {
            sp.edit().remove(KEY_LAST_UPLOADED_DATE_PICT).apply();
            return;
        }
        sp.edit().putLong(KEY_LAST_UPLOADED_DATE_PICT, datetime.getTime())
                .apply();
    }

    public AccountBlzLogic.UserStatus getLastUploadedType() {
        // Maps the stored name back to the enum by comparing each constant's toString. An absent
        // key (null here) or a name that no constant matches, for example after a constant is
        // renamed, gives null.
        String oldType = sp.getString(KEY_LAST_UPLOADED_TYPE, null);
        for (AccountBlzLogic.UserStatus accountType : AccountBlzLogic.UserStatus.values()) {
            if (accountType.toString().equals(oldType)) {
                return(accountType);
            }
        }
        return(null);
    }

    /**
     * このユーザーが最後にアップロードした種別を保存します。nullの場合は削除します。
     * @param accountType set
     */
    public void setLastUploadedType(AccountBlzLogic.UserStatus accountType) {
        if(accountType == null) {
            sp.edit().remove(KEY_LAST_UPLOADED_TYPE).apply();
            return;
        }
        // Stored by toString, which getLastUploadedType matches against, so each constant's
        // toString must stay distinct and unchanged for the value to read back.
        sp.edit().putString(KEY_LAST_UPLOADED_TYPE, accountType.toString())
                .apply();
    }

    private static final String KEY_FIRST_SYNC = "cloudbackup_first_sync";

    public boolean isFirstSync() {
        // Defaults to true, so a user counts as not yet synced until setFirstSync(false) is
        // stored.
        return sp.getBoolean(KEY_FIRST_SYNC, true);
    }

    public void setFirstSync(boolean value) {
        sp.edit().putBoolean(KEY_FIRST_SYNC, value).apply();
    }

    /**
     * The key text is spelled differently from the V9 key; it must stay exactly as is, or an
     * upgrade already done would read as not done.
     */
    private static final String DATABASE_UPGRAFE_V8 = "datebase_upgrade_v8";

    /**
     * V8のアップグレード処理が完了したかどうかを返す
     *
     * @return true DBアップグレードが完了している場合
     *         false DBアップグレードが未完了の場合
     */
    public boolean isMomentdiaryDatabaseUpgradeForV8() {
        return sp.getBoolean(DATABASE_UPGRAFE_V8, false);
    }

    /**
     * V8のアップグレード処理が完了したことを設定する
     *
     * @param value
     *            true 完了状態にする場合 false 未完了状態にする場合
     */
    public void setMomentdiaryDatabaseUpgradeForV8(boolean value) {
        sp.edit().putBoolean(DATABASE_UPGRAFE_V8, value).apply();
    }

    private static final String DATABASE_UPGRAFE_V9 = "database_upgrade_v9";

    /**
     * V9のアップグレード処理が完了したかどうかを返す
     *
     * @return true DBアップグレードが完了している場合
     *         false DBアップグレードが未完了の場合
     */
    public boolean isDatabaseUpgradeForV9() {
        return sp.getBoolean(DATABASE_UPGRAFE_V9, false);
    }

    /**
     * V9のアップグレード処理が完了したことを設定する
     *
     * @param value
     *            true 完了状態にする場合 false 未完了状態にする場合
     */
    public void setDatabaseUpgradeForV9(boolean value) {
        sp.edit().putBoolean(DATABASE_UPGRAFE_V9, value).apply();
    }

    private static final String KEY_ACCOUNT_AUTO_DELETE_RECORD = "account_auto_delete_record";

    public boolean isAutoDeleteRecord() {
        // Defaults to false until the setter stores true.
        return sp.getBoolean(KEY_ACCOUNT_AUTO_DELETE_RECORD, false);
    }

    public void setAutoDeleteRecord(boolean value) {
        sp.edit().putBoolean(KEY_ACCOUNT_AUTO_DELETE_RECORD, value).apply();
    }

    public int getVersionCode() {
        // Returns -1 when no version has been recorded, a value that no installed build's version
        // code would match.
        return sp.getInt(KEY_VERSION_CODE, -1);
    }

    public void setVersionCode(int versionCode) {
        sp.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public double getLastLatitude() {
        // Stored as a String rather than a float, so the full double survives String.valueOf and
        // Double.parseDouble. When unset, the fallback string comes from ProductManager. If that
        // fallback is null, or the string fails to parse, the 0f start value, widened to 0.0, is
        // returned.
        double double_lat = 0f;
        String latitude = sp.getString(KEY_LAST_LATITUDE_STRING,
                ProductManager.getDefaultLatitude());
        try {
            if (latitude != null) {
                double_lat = Double.parseDouble(latitude);
            }
        } catch (NumberFormatException e) {
            // Do nothing here
        }
        return(double_lat);
    }

    public void setLastLatitude(double value) {
        // String.valueOf gives a decimal that parses back to the same double, so for example
        // 35.6812 is saved as "35.6812" and read back unchanged.
        String setter_lat = String.valueOf(value);
        sp.edit().putString(KEY_LAST_LATITUDE_STRING, setter_lat).apply();
    }

    public double getLastLongitude() {
        // Mirrors getLastLatitude: ProductManager supplies the fallback, and a null or unparseable
        // string gives 0.0.
        double double_lng = 0f;
        String longitude = sp.getString(KEY_LAST_LONGITUDE_STRING,
                ProductManager.getDefaultLongitude());
        try {
            if (longitude != null) {
                double_lng = Double.parseDouble(longitude);
            }
        } catch (NumberFormatException e) {
            // Do nothing here
        }
        return(double_lng);
    }

    public void setLastLongitude(double value) {
        String setter_lng = String.valueOf(value);
        // Saved as text for the same round-trip reason as the latitude.
        sp.edit().putString(KEY_LAST_LONGITUDE_STRING, setter_lng).apply();
    }

    private static final String KEY_AU_OPEN_API_MEDIA_UPLOADED = "media_uploaded";

    public Date getLastMediaUploadedDate() {
        // Unlike the other upload dates, this one stays a formatted string, parsed with this
        // thread's df. The unset default string takes the same parse path as a stored one.
        try {
            String string = sp.getString(
                    KEY_AU_OPEN_API_MEDIA_UPLOADED,
                    "1900-01-01T00:00:00+0000"
            );
            return df.get().parse(string);
        } catch (ParseException pe) {
            // A stored string that fails to parse is logged, and the min date is returned below.
            Log.e(pe);
        }
        return DateUtils.getMinDate();
    }

    public void setMediaUploadedDate(Date time) {
        // Formats with the same df the getter parses with, so the time reads back only as
        // precisely as that format records it.
        sp.edit().putString(KEY_AU_OPEN_API_MEDIA_UPLOADED, df.get().format(time)).apply();
    }


    public String getSkinId() {
        // Returns null while skins are disabled, even when an id is stored, so turning skins back
        // on restores the earlier id.
        if (!isSkinEnabled()) {
            return null;
        }
        final String defaultValue = null;
        String skinId = sp.getString(KEY_SKIN, defaultValue);
        // The literal "skin_none" counts as no skin. setSkinId(null) removes the key, because
        // putString with null acts as remove, and null is returned, so the literal is seen at most
        // once.
        if (skinId != null && skinId.equals("skin_none")) {
            setSkinId(null);
            skinId = null;
        }
        return skinId;
    }

    public void setSkinId(String skinId) {
        // Passing null removes the stored id.
        sp.edit().putString(KEY_SKIN, skinId).apply();
    }

    public boolean isSkinEnabled() {
        return sp.getBoolean(KEY_ENABLE_SKIN, false);
    }

    public void setSkinEnabled(boolean b) {
        sp.edit().putBoolean(KEY_ENABLE_SKIN, b).apply();
    }

    private static final String KEY_SWEET_SKIN = "sweet";

    /**
     * SweetSkinを一度適用したかどうかを返す
     *
     * @return SweetSkinを一度でも利用したことがある場合はtrue
     */
    public boolean hasUsedSweetSkin() {
        // Defaults to false; setUsedSweetSkin below can only store true.
        return sp.getBoolean(KEY_SWEET_SKIN, false);
    }

    /**
     * SweetSkinを一度利用した記録を保存する
     */
    public void setUsedSweetSkin() {
        sp.edit().putBoolean(KEY_SWEET_SKIN, true).apply();
    }

    /**
     * The 450 key has no suffix, unlike the 190 key; both strings must stay as they are so stored
     * states still read back.
     */
    private static final String KEY_IS_SUBSCRIBED_450 = "is_subscribed";

    private static final String KEY_IS_SUBSCRIBED_190 = "is_subscribed_190";

    public boolean isSubscribed(Sku sku) {
        // Only the two subscription SKUs are tracked, each under its own boolean key. Any other
        // Sku, null included, reads as not subscribed, because equals returns false for a null
        // argument.
        if (Sku.SUBSCRIPTION_190.equals(sku)) {
            return sp.getBoolean(KEY_IS_SUBSCRIBED_190, false);
        } else if (Sku.SUBSCRIPTION_450.equals(sku)) {
            return sp.getBoolean(KEY_IS_SUBSCRIBED_450, false);
        } else {
            return false;
        }
    }

    public void setSubscribed(Sku sku, boolean isSubscribed) {
        // Any other Sku is ignored without an error, so nothing is stored for it.
        if (Sku.SUBSCRIPTION_190.equals(sku)) {
            sp.edit().putBoolean(KEY_IS_SUBSCRIBED_190, isSubscribed).apply();
        } else if (Sku.SUBSCRIPTION_450.equals(sku)) {
            sp.edit().putBoolean(KEY_IS_SUBSCRIBED_450, isSubscribed).apply();
        }
    }

    private static final String KEY_STAMP_DB_UPDATED = "stamp_db_updated";

    /**
     * The sticker key used by getShopInfoUpdatedDate and setShopInfoUpdatedDate for StickerGroup.
     */
    private static final String KEY_STICKER_CONFIG_UPDATED_DATE = "sticker_config_updated_date";

    public void setStickerDBUpdated(boolean bool) {
        sp.edit().putBoolean(KEY_STAMP_DB_UPDATED, bool).apply();
    }

    public Boolean getStickerDBUpdated() {
        // Returns a Boolean boxed from the primitive, so it is never null.
        return sp.getBoolean(KEY_STAMP_DB_UPDATED, false);
    }

    public void setInitState(boolean state) {
        // Uses an inline key string instead of a constant; getInitState below must use the
        // identical text. Defaults to true until set.
        sp.edit().putBoolean("InitState", state).apply();
    }

    public boolean getInitState() {
        return sp.getBoolean("InitState", true);
    }

    private static final String KEY_ICON_THEME = "icon_theme";

    public String getIconTheme() {
        return sp.getString(KEY_ICON_THEME, "flat_white");
    }
    
    private static final String KEY_JOIN_SMART_PASS = "joined_smart_pass";

    public boolean isJoinedSmartPass() {
        return sp.getBoolean(KEY_JOIN_SMART_PASS, false);
    }

    public void setJoinedSmartPass(boolean bool) {
        sp.edit().putBoolean(KEY_JOIN_SMART_PASS, bool).apply();
    }

    private static final String KEY_SMALL_TAG_STAMP = "small_tag_stamp";

    public boolean isSmallTagStamp() {
        boolean isSmallTagStamp = sp.getBoolean(KEY_SMALL_TAG_STAMP,
                false);
        return isSmallTagStamp;
    }

    private static final String KEY_SUBSCRIPTION_CANCELLED = "is_subscription_cancelled";

    public boolean isSubscriptionCancelled() {
        return sp.getBoolean(KEY_SUBSCRIPTION_CANCELLED, false);
    }

    public void setSubscriptionCancelled(boolean val) {
        sp.edit().putBoolean(KEY_SUBSCRIPTION_CANCELLED, val).apply();
    }

    private static final String KEY_HIDE_ENCOURAGE_SUBSCRIPTION = "hide_encourage_subscription";

    public boolean hideEncourageSubscription() {
        return sp.getBoolean(KEY_HIDE_ENCOURAGE_SUBSCRIPTION, false);
    }

    public void setHideEncourageSubscription(boolean val) {
        sp.edit().putBoolean(KEY_HIDE_ENCOURAGE_SUBSCRIPTION, val).apply();
    }

    private static final String KEY_CALENDAR_DISPLAYING_THEME = "displaying_calendar_theme";

    public String getDisplayingCalendarTheme() {
        // Unset returns "scroll_calendar".
        return sp.getString(KEY_CALENDAR_DISPLAYING_THEME,
                "scroll_calendar");
    }

    public void setDisplayingCalendarTheme(String displayingCalendarType) {
        // The string is stored as given; null removes the key, and the getter then falls back to
        // "scroll_calendar".
        sp.edit().putString(KEY_CALENDAR_DISPLAYING_THEME,
                displayingCalendarType).apply();
    }

    private static final String KEY_DIARY_COUNT = "diary_count";

    public int getDiaryCount() {
        return sp.getInt(KEY_DIARY_COUNT, 0);
    }

    public void addDiaryCount() {
        int count = getDiaryCount();
        // Reads the count and stores one more, so 4 becomes 5. At Integer.MAX_VALUE the increment
        // wraps to Integer.MIN_VALUE.
        sp.edit().putInt(KEY_DIARY_COUNT, ++count).apply();
    }

    private static final String KEY_NOTIFICATION_NEVER_DISPLAY_DIALOG_AGAIN = "never_display_dialog_again";

    public void setNeverDisplayDialog(String val) {
        sp.edit().putString(KEY_NOTIFICATION_NEVER_DISPLAY_DIALOG_AGAIN, val)
                .apply();
    }

    public String isNeverDisplayDialog() {
        // Returns a String despite the is prefix, and an empty string when unset.
        return sp.getString(KEY_NOTIFICATION_NEVER_DISPLAY_DIALOG_AGAIN, "");
    }

    private static final String KEY_NOTIFICATION_FIRST_LAUNCH = "tips_dialog_display_first_launch";

    public void setNotificationFirstLaunch(boolean val) {
        sp.edit().putBoolean(KEY_NOTIFICATION_FIRST_LAUNCH, val).apply();
    }

    public boolean isNotificationFirstLaunch() {
        // Defaults to true until a false is stored.
        return sp.getBoolean(KEY_NOTIFICATION_FIRST_LAUNCH, true);
    }

    private static final String KEY_NOTIFICATION_FIRST_LAUNCH_TIME = "tips_dialog_display_first_launch_time";

    public void setFirstLaunchTime(String val) {
        sp.edit().putString(KEY_NOTIFICATION_FIRST_LAUNCH_TIME, val).apply();
    }

    public String getFirstLaunchTime() {
        // Returns an empty string when no launch time has been saved.
        return sp.getString(KEY_NOTIFICATION_FIRST_LAUNCH_TIME, "");
    }

    private static final String KEY_HIDE_CANCEL_OLD_SUBSCRIPTION = "hide_cancel_old_subscription";

    public void setHideCancelOldSubscription(boolean val) {
        sp.edit().putBoolean(KEY_HIDE_CANCEL_OLD_SUBSCRIPTION, val).apply();
    }

    public boolean hideCancelOldSubscription() {
        return sp.getBoolean(KEY_HIDE_CANCEL_OLD_SUBSCRIPTION, false);
    }

    private static final String KEY_NOT_DISPLAY_DIALOG_THIS_TIME = "not_display_dialog_time";

    public void setNotDisplayTipsDialogThisTime(String val) {
        sp.edit().putString(KEY_NOT_DISPLAY_DIALOG_THIS_TIME, val).apply();
    }

    public String isNotDisplayTipsDialogThisTime() {
        return sp.getString(KEY_NOT_DISPLAY_DIALOG_THIS_TIME,
                "00000000000000");
    }

    private static final String KEY_NOTIFICATION_DIALOG_ON_START_ID = "tips_dialog_display_on_start_id";

    public void setTipsDialogOnStartId(int val) {
        sp.edit().putInt(KEY_NOTIFICATION_DIALOG_ON_START_ID, val).apply();
    }

    public int getTipsDialogOnStartId() {
        // Returns -1 when no id has been stored, and getTipsDialogAfterSetValueId does the same.
        return sp.getInt(KEY_NOTIFICATION_DIALOG_ON_START_ID, -1);
    }

    private static final String KEY_NOTIFICATION_AFTER_SET_VALUE_ID = "tips_dialog_display_after_set_value";

    public void setTipsDialogAfterSetValueId(int val) {
        sp.edit().putInt(KEY_NOTIFICATION_AFTER_SET_VALUE_ID, val).apply();
    }

    public int getTipsDialogAfterSetValueId() {
        return sp.getInt(KEY_NOTIFICATION_AFTER_SET_VALUE_ID, -1);
    }

    private static final String KEY_DISPLAY_REMOVE_CLEANMASTER_ANNOUNCEMENT = "display_announcement";

    public boolean isDisplayRemoveCleanMasterAnnouncement() {
        // Defaults to true, so the announcement counts as shown until a false is stored.
        return sp.getBoolean(KEY_DISPLAY_REMOVE_CLEANMASTER_ANNOUNCEMENT,
                true);
    }

    public void setDisplayRemoveCleanMasterAnnouncement(boolean val) {
        sp.edit()
                .putBoolean(KEY_DISPLAY_REMOVE_CLEANMASTER_ANNOUNCEMENT, val)
                .apply();
    }

    private static final String KEY_SKIP_ENCOURAGE_SMART_PASS = "skip_encourage_smart_pass";

    public boolean isSkipEncourageSmartPass() {
        return sp.getBoolean(KEY_SKIP_ENCOURAGE_SMART_PASS, false);
    }

    public void setSkipEncourageSmartPass(boolean val) {
        sp.edit().putBoolean(KEY_SKIP_ENCOURAGE_SMART_PASS, val).apply();
    }

    private static final String KEY_SKIP_ENCOURAGE_SUGOTOKU = "skip_encourage_sugotoku";

    public boolean isSkipEncourageSugotoku() {
        return sp.getBoolean(KEY_SKIP_ENCOURAGE_SUGOTOKU, false);
    }

    public void setSkipEncourageSugotoku(boolean val) {
        sp.edit().putBoolean(KEY_SKIP_ENCOURAGE_SUGOTOKU, val).apply();
    }

    private static final String KEY_SKIP_ENCOURAGE_KEYBOARD = "skip_encourage_keyboard";

    public boolean getSkipEncourageKeyboard() {
        return sp.getBoolean(KEY_SKIP_ENCOURAGE_KEYBOARD, false);
    }

    public void setSkipEncourageKeyboard(boolean val) {
        sp.edit().putBoolean(KEY_SKIP_ENCOURAGE_KEYBOARD, val).apply();
    }

    private static final String KEY_EXPORT_INIT_STATE = "export_init_state";

    public boolean getExportInitState() {
        // Defaults to true until setExportInitState stores otherwise.
        return sp.getBoolean(KEY_EXPORT_INIT_STATE, true);
    }

    public void setExportInitState(boolean bool) {
        sp.edit().putBoolean(KEY_EXPORT_INIT_STATE, bool).apply();

    }

    private static final String KEY_DOCOMO_PRIVACY_ACCEPT = "docomo_privacy_accept2";

    public boolean getDocomoUserAcceptPrivacy() {
        return sp.getBoolean(KEY_DOCOMO_PRIVACY_ACCEPT, false);
    }

    public void setDocomoUserAcceptPrivacy(boolean isAccepted) {
        sp.edit().putBoolean(KEY_DOCOMO_PRIVACY_ACCEPT, isAccepted).apply();
    }

    private static final String KEY_DOCOMO_OAUTH_TOKEN_EXPIRE_DATE = "docomo_oauth_token_expire_date";

    public Date getDocomoOAuthTokenExpireDate() {
        // Unset returns the Unix epoch (0 ms), which compares as earlier than any real expiry
        // time.
        return new Date(sp.getLong(KEY_DOCOMO_OAUTH_TOKEN_EXPIRE_DATE, 0));
    }

    public void setDocomoOAuthTokenExpireDate(Date tokenExpireDate) {
        // tokenExpireDate must be non-null because getTime() is called on it.
        sp.edit()
                .putLong(KEY_DOCOMO_OAUTH_TOKEN_EXPIRE_DATE, tokenExpireDate.getTime())
                .apply();
    }

    private static final String KEY_DOCOMO_OAUTH_REFRESH_TOKEN = "docomo_oauth_refresh_token";

    public String getDocomoOAuthRefreshToken() {
        // These token getters return null when unset, and passing null to their setters removes
        // the key.
        return sp.getString(KEY_DOCOMO_OAUTH_REFRESH_TOKEN, null);
    }

    public void setDocomoOAuthRefreshToken(String tokenRefresh) {
        sp.edit()
                .putString(KEY_DOCOMO_OAUTH_REFRESH_TOKEN, tokenRefresh)
                .apply();
    }

    private static final String KEY_DOCOMO_OAUTH_ACCESS_TOKEN = "docomo_oauth_access_token";

    public String getDocomoOAuthAccessToken() {
        return sp.getString(KEY_DOCOMO_OAUTH_ACCESS_TOKEN, null);
    }

    public void setDocomoOAuthAccessToken(String tokenAccess) {
        sp.edit()
                .putString(KEY_DOCOMO_OAUTH_ACCESS_TOKEN, tokenAccess)
                .apply();
    }


    private static final String KEY_DOCOMO_OPEN_ID_AUTH_DATE = "docomo_open_id_auth_date";

    public LocalDate getDocomoOpenIdAuthUpdatedDate() {
        // 0 means unset and maps to null.
        long time = sp.getLong(KEY_DOCOMO_OPEN_ID_AUTH_DATE, 0);
        if (time == 0) {
            return null;
        }
        // new LocalDate(long) converts in the default time zone, the same zone the setter used for
        // the start of the day, so the same date comes back unless the zone changes in between.
        return new LocalDate(time);
    }

    public void setDocomoOpenIdAuthUpdatedDate(LocalDate date) {
        sp.edit()
                .putLong(KEY_DOCOMO_OPEN_ID_AUTH_DATE, date.toDateTimeAtStartOfDay().getMillis())
                .apply();
    }

    private static final String KEY_DOCOMO_OPEN_ID_AUTH_CONFIRM = "docomo_open_id_auth_confirm";

    public boolean getDocomoOpenIdAuthConfirmed() {
        return sp.getBoolean(KEY_DOCOMO_OPEN_ID_AUTH_CONFIRM, false);
    }

    public void setDocomoOpenIdAuthConfirmed(boolean isConfirmed) {
        sp.edit().putBoolean(KEY_DOCOMO_OPEN_ID_AUTH_CONFIRM, isConfirmed).apply();
    }



    private static final String KEY_SHOW_TIMETRIP_MESSAGE = "show_timetrip_message";

    public boolean getShowTimetripMessage() {
        // Defaults to true, so the message shows until a false is stored.
        return sp.getBoolean(KEY_SHOW_TIMETRIP_MESSAGE, true);
    }

    public void setShowTimetripMessage(boolean isShow) {
        sp.edit().putBoolean(KEY_SHOW_TIMETRIP_MESSAGE, isShow).apply();
    }

    private static final String KEY_LAST_APP_LAUNCH_DATE = "last_launch_app_date";

    public Long getLastAppLaunchDate() {
        // Returns a Long boxed from the primitive; unset gives 0.
        return sp.getLong(KEY_LAST_APP_LAUNCH_DATE, 0L);
    }

    public void setLastAppLaunchDate(Long dateTime) {
        // dateTime is unboxed, so passing null throws NullPointerException.
        sp.edit().putLong(KEY_LAST_APP_LAUNCH_DATE, dateTime).apply();
    }

    private static final String KEY_IS_FIRST_EDIT_DIARY= "is_first_edit_diary";

    public boolean isFirstEditDiary() {
        return sp.getBoolean(KEY_IS_FIRST_EDIT_DIARY, false);
    }

    public void setIsFirstEditDiary(boolean value) {
        sp.edit().putBoolean(KEY_IS_FIRST_EDIT_DIARY, value).apply();
    }

    private static final String KEY_IS_SHOW_FIRST_EDIT_TOAST = "is_show_first_edit_toast";

    public boolean isShowFirstEditToast() {
        return sp.getBoolean(KEY_IS_SHOW_FIRST_EDIT_TOAST, false);
    }

    public void setIsShowFirstEditToast(boolean value) {
        sp.edit().putBoolean(KEY_IS_SHOW_FIRST_EDIT_TOAST, value).apply();
    }

    private static final String KEY_IS_GRANT_COMPENSATION_CANDY = "is_grant_compensation_candy";

    public boolean isGrantCompensationCandy() {
        return sp.getBoolean(KEY_IS_GRANT_COMPENSATION_CANDY, false);
    }

    public void setIsGrantCompensationCandy(boolean value) {
        sp.edit().putBoolean(KEY_IS_GRANT_COMPENSATION_CANDY, value).apply();
    }

    /**
     * Kept only in a static field, not in SharedPreferences, so it resets to false whenever the
     * process starts.
     */
    private static boolean IS_STICKER_LOADED = false;

    public boolean isStickerLoaded() {
        return IS_STICKER_LOADED;
    }

    public void setStickerLoaded(boolean value) {
        IS_STICKER_LOADED = value;
    }

    /**
     * In memory only, like IS_STICKER_LOADED, and false after every process start.
     */
    private static boolean IS_SKIN_LOADED = false;

    public boolean isSkinLoaded() {
        return IS_SKIN_LOADED;
    }

    public void setSkinLoaded(boolean value) {
        IS_SKIN_LOADED = value;
    }

    private static final String KEY_LAST_SYNC_DATE_TIME_FOR_DISPLAY = "last_sync_date_time_for_display";

    public void setLastSyncDateTimeForDisplay(Calendar calendar) {
        // Only the instant is saved; the Calendar's time zone is dropped, and the getter rebuilds
        // it in the default zone.
        sp.edit().putLong(
                KEY_LAST_SYNC_DATE_TIME_FOR_DISPLAY,
                calendar.getTimeInMillis()
        ).apply();
    }

    public Calendar getLastSyncDateTimeForDisplay() {
        long timeInMillis = sp.getLong(
                KEY_LAST_SYNC_DATE_TIME_FOR_DISPLAY,
                -1L
        );

        // -1 marks an unset key, so a stored time of exactly -1 ms would also read as null.
        if (timeInMillis == -1L) {
            return null;
        }

        // A new Calendar in the default time zone and locale is built on each call, so callers can
        // change it without affecting the stored value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    private static final String KEY_IS_PAST_TODAY_ALARM_SETTED = "is_past_today_alarm_setted";

    public void setIsPastTodayAlarmSetted(
            boolean value
    ) {
        sp.edit().putBoolean(
                KEY_IS_PAST_TODAY_ALARM_SETTED,
                value
        ).apply();
    }

    public boolean getIsPastTodayAlarmSetted() {
        // Defaults to false until the setter stores true.
        return sp.getBoolean(
                KEY_IS_PAST_TODAY_ALARM_SETTED,
                false
        );
    }

    /**
     * The settings checkbox of the past-today notification (pref.xml), off by default.
     */
    private static final String KEY_PAST_TODAY_ENABLED = "past_today_enabled";

    public boolean getIsPastTodayEnabled() {
        return sp.getBoolean(KEY_PAST_TODAY_ENABLED, false);
    }

    private static final String KEY_PAST_TODAY_NOTIFICATION_PUBLISHED_DATE = "past_today_notification_published_date";

    /**
     * When the last past-today notification was posted, or null if never. A new Calendar each
     * call, so the caller may change it.
     */
    public Calendar getPastTodayNotificationPublishedDate() {
        long timeInMillis = sp.getLong(KEY_PAST_TODAY_NOTIFICATION_PUBLISHED_DATE, -1L);
        if (timeInMillis == -1L) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public void setPastTodayNotificationPublishedDate(Calendar date) {
        // date must be non-null; only its millisecond instant is saved, and the getter rebuilds
        // the Calendar in the default zone.
        sp.edit().putLong(KEY_PAST_TODAY_NOTIFICATION_PUBLISHED_DATE, date.getTimeInMillis()).apply();
    }


    private static final String KEY_UI_THEME = "ui_theme";

    public String getUITheme() {
        // Unset returns "old_ui".
        return sp.getString(
                KEY_UI_THEME,
                "old_ui"
        );
    }

    private static final String KEY_SCROLL_CALENDAR_MODE = "scroll_calendar_mode";

    /**
     * Unset returns "month".
     */
    public String getScrollCalendarMode() {
        return sp.getString(
                KEY_SCROLL_CALENDAR_MODE,
                "month"
        );
    }

    public void setScrollCalendarMode(String mode) {
        // Any string is stored; null removes the key, and getScrollCalendarMode then returns
        // "month" again.
        sp.edit().putString(
                KEY_SCROLL_CALENDAR_MODE,
                mode
        ).apply();
    }


    private static final String KEY_IS_SHOW_ALL_SYNC_DIALOG = "is_show_all_sync_dialog";

    public void setIsShowAllSyncDialog(boolean value) {
        sp.edit().putBoolean(
                KEY_IS_SHOW_ALL_SYNC_DIALOG,
                value
        ).apply();
    }

    public boolean getIsShowAllSyncDialog() {
        // Defaults to true, so the dialog is shown until a false is stored.
        return sp.getBoolean(KEY_IS_SHOW_ALL_SYNC_DIALOG, true);
    }

    private static final String KEY_IS_CANCEL_CANDY_BUTTON = "is_cancel_candy_button";

    public void setIsCancelCandyButton(boolean value) {
        sp.edit().putBoolean(
                KEY_IS_CANCEL_CANDY_BUTTON,
                value
        ).apply();
    }

    public boolean getIsCancelCandyButton() {
        // Defaults to false.
        return sp.getBoolean(KEY_IS_CANCEL_CANDY_BUTTON, false);
    }

    private static final String KEY_IS_LAST_TIME_ACCOUNT_PREMIUM = "is_last_time_account_premium";

    public void setIsLastTimeAccountPremium(boolean value) {
        sp.edit().putBoolean(
                KEY_IS_LAST_TIME_ACCOUNT_PREMIUM,
                value
        ).apply();
    }

    public boolean getIsLastTimeAccountPremium() {
        // Defaults to false, so an account not yet recorded counts as not premium last time.
        return sp.getBoolean(KEY_IS_LAST_TIME_ACCOUNT_PREMIUM, false);
    }

    private static final String KEY_IS_CHANGE_SCROLL_CALENDAR_FONT_FREE = "is_change_scroll_calendar_font_free";

    public void setIsChangeScrollCalendarFontFree(
            boolean isChangeScrollCalendarFontFree
    ) {
        sp.edit().putBoolean(
                KEY_IS_CHANGE_SCROLL_CALENDAR_FONT_FREE,
                isChangeScrollCalendarFontFree
        ).apply();
    }

    public boolean getIsChangeScrollCalendarFontFree() {
        // The font and background "free" flags below each default to false and use separate keys.
        return sp.getBoolean(KEY_IS_CHANGE_SCROLL_CALENDAR_FONT_FREE, false);
    }


    private static final String KEY_IS_CHANGE_CLASSIC_CALENDAR_FONT_FREE = "is_change_classic_calendar_font_free";

    public void setIsChangeClassicCalendarFontFree(
            boolean isChangeClassicCalendarFontFree
    ) {
        sp.edit().putBoolean(
                KEY_IS_CHANGE_CLASSIC_CALENDAR_FONT_FREE,
                isChangeClassicCalendarFontFree
        ).apply();
    }

    public boolean getIsChangeClassicCalendarFontFree() {
        return sp.getBoolean(KEY_IS_CHANGE_CLASSIC_CALENDAR_FONT_FREE, false);
    }


    private static final String KEY_IS_CHANGE_DIARY_CARD_FONT_FREE = "is_change_diary_card_font_free";

    public void setIsChangeDiaryCardFontFree(
            boolean isChangeDiaryCardFontFree
    ) {
        sp.edit().putBoolean(
                KEY_IS_CHANGE_DIARY_CARD_FONT_FREE,
                isChangeDiaryCardFontFree
        ).apply();
    }

    public boolean getIsChangeDiaryCardFontFree() {
        return sp.getBoolean(KEY_IS_CHANGE_DIARY_CARD_FONT_FREE, false);
    }


    private static final String KEY_IS_CHANGE_BACKGROUND_IMAGE_FREE = "is_change_background_image_free";

    public void setIsChangeBackgroundImageFree(
            boolean value
    ) {
        sp.edit().putBoolean(
                KEY_IS_CHANGE_BACKGROUND_IMAGE_FREE,
                value
        ).apply();
    }

    public boolean getIsChangebackgroundImageFree() {
        // Reads the key setIsChangeBackgroundImageFree writes, although the method name is
        // capitalised differently.
        return sp.getBoolean(KEY_IS_CHANGE_BACKGROUND_IMAGE_FREE, false);
    }
}
