/*
 * Hosts the scroll calendar screen: it picks one of four layouts, injects views and services, and
 * swaps month, week and day fragments into R.id.fragment_container. The generate methods register
 * this activity as each fragment's callback, so fragments reach it through showDay, hideDay,
 * updateAdapter and setCurrentDisplayingScreen. currentDisplayingState and
 * currentDisplayingScreenDate are the shared state that the header buttons, the prev/next/today
 * handlers, the back key and the new-diary intents all read. onResume reapplies theme colors and
 * relaunches the screen when the calendar theme preference has changed.
 */
package com.sydalor.momentdiary.scrollcalendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.advertisement.AdMobUtil;
import com.sydalor.momentdiary.announcement.EncourageKeyboardSettingActivity;
import com.sydalor.momentdiary.cloudbackup.AutoCloudBackupManager;
import com.sydalor.momentdiary.cloudbackup.CloudBackupActivity;
import com.sydalor.momentdiary.cloudbackup.CloudBackupManager;
import com.sydalor.momentdiary.cloudbackup.CloudbackupProgressDialog;
import com.sydalor.momentdiary.core.CalendarActivity;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.database.shop.sticker.StickerTableNormalizer;
import com.sydalor.momentdiary.dialog.NotificationManager;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryDisplayItem;
import com.sydalor.momentdiary.imageviewer.ImageViewerActivity;
import com.sydalor.momentdiary.pref.PrefActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.skin.SkinShopActivity;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.thirdparty.Flurry;
import com.sydalor.momentdiary.tilemenu.TileMenuActivity;
import com.sydalor.momentdiary.tilemenu.TileMenuManager;
import com.sydalor.momentdiary.utils.LocaleUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.virtualcurrency.VirtualCurrencyUtil;
import com.sydalor.momentdiary.widget.SearchBarView;

import java.text.DateFormat;
import java.util.Calendar;

public class ScrollCalendarMainActivity extends FragmentActivity implements ScrollCalendarShowDay,
                                                                            ScrollCalendarDayInterface
{
    /**
     * Bundle keys for the date handed to each fragment; MONTH holds the zero-based Calendar.MONTH
     * value, not a one-based month number.
     */
    public static final String INTENT_EXTRA_KEY_YEAR = "year";
    public static final String INTENT_EXTRA_KEY_MONTH = "month";
    public static final String INTENT_EXTRA_KEY_DATE = "dayofmonth";
    
    /**
     * Week and month fragments are created once in onCreate and reused on every switch; the day
     * fragment is replaced with a new instance on each showDay.
     */
    private ScrollCalendarWeekFragment scrollCalendarWeekFragment;
    private ScrollCalendarMonthFragment scrollCalendarMonthFragment;
    private ScrollCalendarDayFragment scrollCalendarDayFragment;

    @ViewById
    private TextView diaryCountTxt;
    @ViewById
    private ImageView monthBtn;
    @ViewById
    private ImageView weekBtn;
    @ViewById
    private LinearLayout monthBtnContainer;
    @ViewById
    private LinearLayout weekBtnContainer;
    @ViewById
    private TextView monthBtnText;
    @ViewById
    private TextView weekBtnText;
    @ViewById
    private TextView yearTxt;
    @ViewById
    private TextView dayTxt;
    /**
     * Shared preferences singleton, read for layout handedness, colors, theme names and the many
     * one-time flags below.
     */
    private Preferences pref = Preferences.getInstance();
    private GoogleAnalyticsTracker tracker;
    private AlertDialog alertDialog;
    @Inject
    private ExternalStorageManager storageAccessManager;
    @Inject
    private Flurry flurry;
    /**
     * Calendar theme seen at creation; onResume compares it with the current preference to detect
     * a theme change.
     */
    private String currentCalendarTheme;
    /**
     * Set only when onResume relaunches the screen for a theme change, so that onDestroy leaves
     * the tracker running.
     */
    private boolean isRestartingForTheme = false;
    @Inject
    private AutoCloudBackupManager autoCloudBackupManager;
    @Inject
    private AccountBlzLogic accountBlzLogic;

    /**
     * The view the user is in, which selects the fragment that the prev/next/today and back-key
     * handlers act on.
     */
    private DisplayingState currentDisplayingState = DisplayingState.MONTH;
    /**
     * Date of the visible screen, updated through setCurrentDisplayingScreen and copied into
     * fragment arguments and new-diary intents.
     */
    private Calendar currentDisplayingScreenDate;
    
    /**
     * Assigned in initSearchBar during onCreate; onResume and the search button use it, so any
     * override of initSearchBar must still set it.
     */
    protected View searchBarView;
    
    /**
     * Passed through updateAdapter to the month fragment to say what change to the diaries
     * triggered the refresh.
     */
    public static enum DIARY_UPDATE_MODE
    {
        ADD,
        DELETE,
        NONE;
    }

    /**
     * Declaration order gives ordinals MONTH 0, WEEK 1, DAY 2; showDay stores the ordinal in the
     * day fragment's arguments.
     */
    public static enum DisplayingState
    {
        MONTH,
        WEEK,
        DAY;
        
        /**
         * Maps an ordinal back to a state regardless of the receiver: 1 yields WEEK, 2 yields DAY,
         * and 0 or any unknown value such as 7 falls back to MONTH.
         */
        public DisplayingState getDisplayState(int order)
        {
            DisplayingState state;
            
            switch (order)
            {
                case 0:
                    state = MONTH;
                    break;
                case 1:
                    state = WEEK;
                    break;
                case 2:
                    state = DAY;
                    break;
                default:
                    state = MONTH;
                    break;
            }
            
            return state;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start, not on recreation from saved state, so the sync prompt is
        // not shown again after a rotation.
        if (savedInstanceState == null)
        {
            this.checkIsShowAllSyncDialog();
        }

        // Four layouts cover product type and handedness; the STB check is made before handedness,
        // so an STB build with left-hand set gets the STB left-hand layout.
        if (ProductManager.isSTB() && pref.getHandedness())
        {
            setContentView(R.layout.scroll_calendar_main_stb_lefthand);
        }
        else if (ProductManager.isSTB())
        {
            setContentView(R.layout.scroll_calendar_main_stb);
        }
        else if (pref.getHandedness())
        {
            setContentView(R.layout.scroll_calendar_main_lefthand);
        }
        else
        {
            setContentView(R.layout.scroll_calendar_main);
        }

        // Must come after setContentView, since the @ViewById fields name views in the chosen
        // layout, and before setCandyButton, which calls the injected accountBlzLogic.
        Injection.injectActivity(this, ScrollCalendarMainActivity.class);

        setCandyButton();

        // Notification dialogs appear only when the calendar is the main screen and the scroll
        // calendar theme is in use.
        if (pref.getMainActivity().equals("calendar") && !pref.getDisplayingCalendarTheme().equals("old_calendar"))
        {
            // On the very first launch the dialog is shown with true, the flag is cleared, and the
            // launch time is stored as a string in the diary date format.
            if (pref.isNotificationFirstLaunch())
            {
                NotificationManager.showDialog(true);
                pref.setNotificationFirstLaunch(false);
                Calendar calendar = Calendar.getInstance();
                DateFormat dateFormat = DateUtils.getDateTimeForDiaryDate();
                String date = dateFormat.format(calendar.getTime());
                pref.setFirstLaunchTime(date);
            }
            else
            {
                NotificationManager.showDialog(false);
            }
        }

        // Auto cloud backup at start needs a fresh start, a vanilla or au product, the ON_START
        // timing enabled, and an intent flagged as launched from the app itself.
        if (savedInstanceState == null && (ProductManager.isVanillaType() || ProductManager.isAuType())
                && autoCloudBackupManager.getTiming(AutoCloudBackupManager.Timing.ON_START)
                && getIntent().getBooleanExtra("is_start_from_momentdiary", false))
        {
            autoCloudBackupManager.startAutoCloudbackup(this, true);
        }

        tracker = GoogleAnalyticsTracker.getInstance();
        // Starts the shared analytics tracker for this context with a dispatch period argument of
        // 60; onDestroy stops it.
        tracker.start(MomentDiaryUtility.ANALYTICS_ID, 60, this);
        tracker.trackPageView("/" + this.getTrackName());

        currentCalendarTheme = pref.getDisplayingCalendarTheme();

        // Both the screen date and state are reset here, so the activity always opens on the
        // current month.
        currentDisplayingScreenDate = Calendar.getInstance();
        currentDisplayingState = DisplayingState.MONTH;

        scrollCalendarWeekFragment = generateScrollCalendarWeekFragment();
        scrollCalendarDayFragment = generateScrollCalendarDayFragment();
        scrollCalendarMonthFragment = generateScrollCalendarMonthFragment();

        // The month fragment receives today's year, zero-based month and day, then becomes the
        // first fragment under tag "tag_month".
        Bundle b = new Bundle();
        b.putInt(INTENT_EXTRA_KEY_YEAR, currentDisplayingScreenDate.get(Calendar.YEAR));
        b.putInt(INTENT_EXTRA_KEY_MONTH, currentDisplayingScreenDate.get(Calendar.MONTH));
        b.putInt(INTENT_EXTRA_KEY_DATE, currentDisplayingScreenDate.get(Calendar.DAY_OF_MONTH));

        scrollCalendarMonthFragment.setArguments(b);

        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.replace(R.id.fragment_container, scrollCalendarMonthFragment, "tag_month");

        ft1.commit();

        initSearchBar();

        // Called after setCandyButton, so a reset of the cancel flag made here only takes effect
        // the next time the activity is created.
        showGetPointMessageByLaunch();
        
        StickerTableNormalizer.showGrantCandyToast(this);
    }

    /**
     * Page name sent to analytics; subclasses may override it to report under a different name.
     */
    protected String getTrackName()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Item ids 0, 1 and 2 are the cases matched in onMenuItemSelected: new diary, preferences
        // and list view.
        menu.add(0, 0, 0, R.string.core_and_scroll_calendar_op_menu_new).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, 1, 1, R.string.activities_and_core_and_scroll_calendar_op_menu_pref).setIcon(
                android.R.drawable.ic_menu_preferences);
        menu.add(0, 2, 2, R.string.core_and_scroll_calendar_op_menu_list).setIcon(android.R.drawable.ic_menu_agenda);
        return true;
    }

    @Override
    protected void onStart()
    {

        super.onStart();

        // Each visible period opens an analytics session with location reporting off and logs the
        // screen event; onStop ends the session.
        flurry.setReportLocation(false);
        flurry.onStartSession(this);
        flurry.logEvent("Scroll_Calendar");

    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // Refreshes the static display settings shared by every DiaryDisplayItem before the
        // fragments redraw.
        this.updateAdapterCommonInfo();

        String displayingCalendarTheme = pref.getDisplayingCalendarTheme();
        // A changed theme finishes this instance and starts the activity that matches the new
        // theme: CalendarActivity for the old calendar, otherwise a new instance of this class.
        // The rest of onResume still runs on the finishing instance.
        if (!displayingCalendarTheme.equals(currentCalendarTheme))
        {
            finish();
            // Read in onDestroy so the tracker is not stopped during this relaunch.
            isRestartingForTheme = true;
            Intent intent;
            if (displayingCalendarTheme.equals("old_calendar"))
            {
                intent = new Intent(this, CalendarActivity.class);
            }
            else
            {
                intent = new Intent(this, ScrollCalendarMainActivity.class);
            }

            startActivity(intent);
        }

        // While a cloud backup runs, a progress dialog is shown on every resume; onPause dismisses
        // it.
        if (CloudBackupManager.isRunning())
        {
            alertDialog = new CloudbackupProgressDialog(this, true);
            alertDialog.show();
        }

        // The tile badge is made INVISIBLE, not GONE, so its space in the layout is kept.
        if (TileMenuManager.showBadge())
        {
            findViewById(R.id.tileNewBadge).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.tileNewBadge).setVisibility(View.INVISIBLE);
        }

        // Only a toast warns when storage cannot be read; the screen still loads.
        if (!storageAccessManager.canReadStorage())
        {
            Toast.makeText(this, R.string.pref_and_scroll_calendar_toast_msg_cannot_read_storage, Toast.LENGTH_SHORT)
                    .show();
        }

        HeaderAndFooterUI.drawBackground(findViewById(R.id.header), findViewById(R.id.footer));

        // Style names such as "md_list" select the icon for each header button in the current icon
        // style.
        StyleManager.applyAll((ViewGroup) findViewById(R.id.footer));
        StyleManager.applyAll((ViewGroup) findViewById(R.id.header));
        StyleManager.apply(findViewById(R.id.switchViewBtn), "md_list");
        StyleManager.apply(findViewById(R.id.detail_hide_Btn), "md_close");
        StyleManager.apply(findViewById(R.id.show_tag_Btn), "md_stamp");
        StyleManager.apply(findViewById(R.id.todayBtn), "md_today");
        StyleManager.apply(findViewById(R.id.nextBtn), "md_next");
        StyleManager.apply(findViewById(R.id.prevBtn), "md_prev");

        int backColor = pref.getBackgroundColor();

        searchBarView.setBackgroundColor(backColor);

        weekBtnContainer.setBackgroundColor(backColor);
        monthBtnContainer.setBackgroundColor(backColor);

        // Brightness is the V component of HSV, from 0 to 1; below 0.6 the background counts as
        // dark and text turns lighter. For example, black gives V = 0 and light text, while white
        // gives V = 1 and dark text.
        float[] hsv = new float[3];
        Color.colorToHSV(backColor, hsv);
        if (hsv[2] < 0.6)
        { 
            monthBtnText.setTextColor(this.getResources().getColor(R.color.color_lighter));
            weekBtnText.setTextColor(this.getResources().getColor(R.color.color_lighter));
            yearTxt.setTextColor(this.getResources().getColor(R.color.color_lighter));
            dayTxt.setTextColor(this.getResources().getColor(R.color.color_lighter));
        }
        else
        {
            monthBtnText.setTextColor(this.getResources().getColor(R.color.color_darker));
            weekBtnText.setTextColor(this.getResources().getColor(R.color.color_darker));
            yearTxt.setTextColor(this.getResources().getColor(R.color.color_darker));
            dayTxt.setTextColor(this.getResources().getColor(R.color.color_darker));
        }
        
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sub_header);
        layout.setBackgroundColor(backColor);

        // The selected view's button takes the accent color and the other takes the background
        // color; in DAY neither branch runs, so both keep their previous colors.
        if (currentDisplayingState == DisplayingState.WEEK)
        {
            monthBtn.setBackgroundColor(pref.getBackgroundColor());
            weekBtn.setBackgroundColor(pref.getColor());
        }
        else if (currentDisplayingState == DisplayingState.MONTH)
        {
            monthBtn.setBackgroundColor(pref.getColor());
            weekBtn.setBackgroundColor(pref.getBackgroundColor());
        }

        // Runs on every resume, so the first-edit check is made after the user returns from
        // editing a diary.
        showGetPointMessageByEdit();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // The progress dialog is dismissed here so it does not outlive the paused activity;
        // onResume creates a new one if the backup is still running.
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the tracker before super.onDestroy, unless a new instance has taken it over.
        if (!isRestartingForTheme)
        {
            tracker.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only vanilla builds refresh the virtual currency balance on stop; no callback is passed,
        // so the result is not shown here.
        if ( ProductManager.isVanillaType())
        {
            VirtualCurrencyUtil.requestCurrentPoint(null);
        }
        flurry.onEndSession(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // Every item id is reported as handled by returning true, including ids other than 0 to 2,
        // which do nothing.
        super.onMenuItemSelected(featureId, item);

        switch (item.getItemId())
        {
            case 0:
                startAddActivity(false);
                break;
            case 1:
                startPref();
                break;
            case 2:
                switchView();
                break;
            default:
                break;
        }
        return true;
    }
    
    protected void initSearchBar() {
        searchBarView = (SearchBarView) findViewById(R.id.searchBarView);
    }

    /**
     * DiaryDisplayItem is configured through static setters, so these values apply to all items
     * drawn afterwards. On a dark background the item background is white and the day text is
     * black for the classic icon theme or white otherwise; on a light background both are black.
     */
    private void updateAdapterCommonInfo()
    {
        DiaryDisplayItem.setIsDisplayingSmallTag(pref.isSmallTagStamp());
        DiaryDisplayItem.setStyle(pref.getIconTheme().equals("classic") ? StyleManager.Style.CLASSIC
                : StyleManager.Style.FLAT);

        int backColor = pref.getBackgroundColor();
        float[] hsv = new float[3];
        Color.colorToHSV(backColor, hsv);
        if (hsv[2] < 0.6)
        {
            DiaryDisplayItem.setBackGroundColor(Color.parseColor("#ffffff"));
            DiaryDisplayItem.setDayOfMonthTextColor(Color.parseColor(pref.getIconTheme().equals("classic") ? "#000000"
                    : "#ffffff"));
        }
        else
        {
            DiaryDisplayItem.setBackGroundColor(Color.parseColor("#000000"));
            DiaryDisplayItem.setDayOfMonthTextColor(Color.parseColor("#000000"));
        }
    }

    protected void switchView()
    {

        Preferences pref = Preferences.getInstance();
        // When the main-screen preference is the diary list or the diary editor, this activity
        // just finishes; otherwise it opens DiaryListActivity on top of itself.
        if (pref.getMainActivity().equals("diarylist") || pref.getMainActivity().equals("editdiary"))
        {
            finish();
        }
        else
        {
            Intent intent = new Intent(this, DiaryListActivity.class);
            startActivity(intent);
        }
    }

    public void onMonthBtnClick(View v)
    {
        // Clicking the view that is already shown does nothing, so the fragment is not replaced
        // and the animation does not replay.
        if (currentDisplayingState != DisplayingState.MONTH)
        {
            currentDisplayingState = DisplayingState.MONTH;
            Preferences preferences = Preferences.getInstance();
            monthBtn.setBackgroundColor(preferences.getColor());
            weekBtn.setBackgroundColor(preferences.getBackgroundColor());
            Bundle bundle = new Bundle();

            bundle.putInt(INTENT_EXTRA_KEY_YEAR, currentDisplayingScreenDate.get(Calendar.YEAR));
            bundle.putInt(INTENT_EXTRA_KEY_MONTH, currentDisplayingScreenDate.get(Calendar.MONTH));
            bundle.putInt(INTENT_EXTRA_KEY_DATE, currentDisplayingScreenDate.get(Calendar.DAY_OF_MONTH));
            
            // The date goes both into the arguments and through setTime, so the reused month
            // fragment shows the current screen date.
            scrollCalendarMonthFragment.setArguments(bundle);
            scrollCalendarMonthFragment.setTime(
                    currentDisplayingScreenDate.get(Calendar.YEAR),
                    currentDisplayingScreenDate.get(Calendar.MONTH),
                    currentDisplayingScreenDate.get(Calendar.DAY_OF_MONTH));

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
            ft.replace(R.id.fragment_container, scrollCalendarMonthFragment);
            ft.commit();
        }
    }

    public void onWeekBtnClick(View v)
    {
        // Unlike the month switch, the week fragment receives the screen date only through its
        // arguments.
        if (currentDisplayingState != DisplayingState.WEEK)
        {
            currentDisplayingState = DisplayingState.WEEK;
            Preferences preferences = Preferences.getInstance();
            monthBtn.setBackgroundColor(preferences.getBackgroundColor());
            weekBtn.setBackgroundColor(preferences.getColor());

            Bundle bundle = new Bundle();
            bundle.putInt(INTENT_EXTRA_KEY_YEAR, currentDisplayingScreenDate.get(Calendar.YEAR));
            bundle.putInt(INTENT_EXTRA_KEY_MONTH, currentDisplayingScreenDate.get(Calendar.MONTH));
            bundle.putInt(INTENT_EXTRA_KEY_DATE, currentDisplayingScreenDate.get(Calendar.DAY_OF_MONTH));

            scrollCalendarWeekFragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
            ft.replace(R.id.fragment_container, scrollCalendarWeekFragment);
            ft.commit();
        }
    }

    @OnClick(R.id.switchViewBtn)
    private void onSwitchViewBtnClick()
    {
        switchView();
    }
    
    @OnClick(R.id.searchBtn)
    private void onSearchBtnClick()
    {
        // Toggles between VISIBLE and GONE, so a hidden bar takes no space in the layout.
        if (searchBarView.getVisibility() == View.VISIBLE)
        {
            searchBarView.setVisibility(View.GONE);
        }
        else
        {
            searchBarView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.shopBtn)
    private void onshopBtnClick()
    {
        // The analytics event is dispatched at once instead of waiting for the tracker's periodic
        // dispatch.
        tracker.trackEvent("HeaderAndFooter", "Tag", "skin_shop", 1);
        tracker.dispatch();

        Intent intent = new Intent(ScrollCalendarMainActivity.this, SkinShopActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.candyBtn)
    private void onCandyBtnClick()
    {
        LinearLayout candyLauout = (LinearLayout) View.inflate(this, R.layout.common_candy_layout, null);
        final TextView candyText = (TextView) candyLauout.findViewById(R.id.candyTextView);

        // The balance arrives through a callback and is written into the dialog text when the
        // result comes in.
        VirtualCurrencyUtil.requestCurrentPoint(result -> candyText.setText(result));

        // The dialog's only button, in the positive slot and labelled with the platform "no"
        // string, hides the candy button, shows the shop button and saves the cancel flag so
        // setCandyButton keeps it hidden later.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.dialog_header_candy_btn_msg)
            .setPositiveButton(getString(android.R.string.no),
                (dialog, which) -> {
                    dialog.dismiss();
                    Button candyButton = (Button) findViewById(R.id.candyBtn);
                    Button shopButton = (Button) findViewById(R.id.shopBtn);
                    candyButton.setVisibility(View.GONE);
                    shopButton.setVisibility(View.VISIBLE);
                    pref.setIsCancelCandyButton(true);
                }).create();

        // The dialog is created before the ad layout because AdMobUtil is passed the dialog; the
        // ad is added to the content view before that view is set on the dialog.
        View adView = AdMobUtil.getAdLayout(this, alertDialog, null);

        candyLauout.addView(adView);
        alertDialog.setView(candyLauout);
        alertDialog.show();
    }

    @OnClick(R.id.albumBtn)
    private void onAlbumBtnClick()
    {
        startActivity(new Intent(this.getApplicationContext(), ImageViewerActivity.class));
    }

    @OnClick(R.id.etcBtn)
    private void onEtcBtnClick()
    {
        // The badge state is updated before the tile menu opens; onResume reads
        // TileMenuManager.showBadge when the user returns.
        TileMenuManager.updateBadge();
        Intent intentExport = new Intent(this.getApplicationContext(), TileMenuActivity.class);
        startActivity(intentExport);

    }

    @OnClick(R.id.prefBtn)
    private void onPrefBtnClick(View view)
    {
        startPref();
    }

    @OnClick(required = false, value = R.id.cameraBtn)
    private void onCameraBtnClick()
    {
        // The camera path needs write access, so without it the user sees a toast and no intent is
        // sent.
        if (!storageAccessManager.canWriteStorage())
        {
            Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(ScrollCalendarMainActivity.this, AddActivity.class);

        intent.putExtra("CAMERA", true);
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // date
        Calendar calendar = Calendar.getInstance();
        // A new diary gets the viewed day only in DAY state; in month or week it gets the current
        // time. The copy from clone leaves currentDisplayingScreenDate unchanged.
        if (currentDisplayingState == DisplayingState.DAY)
        {
            calendar = (Calendar) currentDisplayingScreenDate.clone();
        }

        if (calendar != null)
        {
            // The camera intent formats DATE with the universal date-time format, while
            // startAddActivity uses the diary date format.
            DateFormat sdf = DateUtils.getDateTimeForUniversal();
            String date = sdf.format(calendar.getTime());
            intent.putExtra("DATE", date);
        }

        startActivity(intent);
    }

    @OnClick(R.id.writeBtn)
    private void onWriteBtnClick()
    {

        startAddActivity(false);
    }

    /**
     * AddActivity opens without the camera, with empty text, and with DATE in the diary date
     * format taken from the viewed day in DAY state or from now otherwise.
     */
    protected void startAddActivity(boolean isStartWithCamera)
    {
        Intent intent = new Intent(ScrollCalendarMainActivity.this, AddActivity.class);

        intent.putExtra("CAMERA", false);
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // date
        Calendar calendar = Calendar.getInstance();
        if (currentDisplayingState == DisplayingState.DAY)
        {
            calendar = (Calendar) currentDisplayingScreenDate.clone();
        }

        DateFormat sdf = DateUtils.getDateTimeForDiaryDate();
        String date = sdf.format(calendar.getTime());

        intent.putExtra("DATE", date);

        startActivity(intent);
    }

    protected void startPref()
    {
        Intent intentPref = new Intent(ScrollCalendarMainActivity.this, PrefActivity.class);
        startActivity(intentPref);
    }

    /**
     * Despite the name, it moves back one unit of whatever is shown: a week in WEEK, a month in
     * MONTH, a day in DAY.
     */
    public void jumpToLastMonth(View view)
    {

        if (currentDisplayingState == DisplayingState.WEEK)
        {
            scrollCalendarWeekFragment.jumpToLastWeek();
        }
        else if (currentDisplayingState == DisplayingState.MONTH)
        {
            scrollCalendarMonthFragment.jumpToLastMonth();
        }
        else if (currentDisplayingState == DisplayingState.DAY)
        {
            scrollCalendarDayFragment.jumpToPreviousDay();
        }
    }

    /**
     * Moves forward one week, month or day depending on currentDisplayingState.
     */
    public void jumpToNextMonth(View view)
    {

        if (currentDisplayingState == DisplayingState.WEEK)
        {
            scrollCalendarWeekFragment.jumpToNextWeek();
        }
        else if (currentDisplayingState == DisplayingState.MONTH)
        {
            scrollCalendarMonthFragment.jumpToNextMonth();
        }
        else if (currentDisplayingState == DisplayingState.DAY)
        {
            scrollCalendarDayFragment.jumpToNextDay();
        }

    }

    /**
     * Sends the visible fragment back to the period that contains today.
     */
    public void jumpToToday(View view)
    {
        if (currentDisplayingState == DisplayingState.WEEK)
        {
            scrollCalendarWeekFragment.jumpToCurrentWeek();
        }
        else if (currentDisplayingState == DisplayingState.MONTH)
        {
            scrollCalendarMonthFragment.jumpToCurrentMonth();
        }
        else if (currentDisplayingState == DisplayingState.DAY)
        {
            scrollCalendarDayFragment.jumpToToday();
        }

    }

    /**
     * A new day fragment is built each time and stored in the field, so
     * getScrollCalendarDayFragment returns the one most recently shown. The origin view goes into
     * "from_fragment" as its ordinal, for example WEEK as 1.
     */
    @Override
    public void showDay(int year, int month, int day, final DisplayingState from)
    {
        scrollCalendarDayFragment = generateScrollCalendarDayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_EXTRA_KEY_YEAR, year);
        bundle.putInt(INTENT_EXTRA_KEY_MONTH, month);
        bundle.putInt(INTENT_EXTRA_KEY_DATE, day);
        bundle.putInt("from_fragment", from.ordinal());
        scrollCalendarDayFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
        // The tag "tag_day_fragment" lets the day fragment be found in the fragment manager.
        ft.replace(R.id.fragment_container, scrollCalendarDayFragment, "tag_day_fragment");
        ft.commit();
    }

    /**
     * Returns to the origin view with the given date in its arguments. If from is DAY, neither
     * branch runs and the commit carries no operation. currentDisplayingState is not changed here.
     */
    @Override
    public void hideDay(int year, int month, int day, final DisplayingState from)
    {

        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_EXTRA_KEY_YEAR, year);
        bundle.putInt(INTENT_EXTRA_KEY_MONTH, month);
        bundle.putInt(INTENT_EXTRA_KEY_DATE, day);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (from.equals(ScrollCalendarMainActivity.DisplayingState.MONTH))
        {
            scrollCalendarMonthFragment.setArguments(bundle);
            ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
            ft.replace(R.id.fragment_container, scrollCalendarMonthFragment);
        }
        if (from.equals(ScrollCalendarMainActivity.DisplayingState.WEEK))
        {
            scrollCalendarWeekFragment.setArguments(bundle);
            ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
            ft.replace(R.id.fragment_container, scrollCalendarWeekFragment);
        }

        ft.commit();
    }

    /**
     * Puts the count of diaries matching the default filter into the header text, then passes the
     * date and mode to the month fragment only.
     */
    @Override
    public void updateAdapter(int year, int month, int date, DIARY_UPDATE_MODE mode)
    {

        Calendar.getInstance().set(1900, 0, 0);
        Calendar.getInstance().set(2100, 0, 0);

        DiaryBizLogic db = DiaryBizLogic.getInstance();
        int diaryCount = db.countDiaries(DefaultDiaryFilter.INSTANCE);
        this.diaryCountTxt.setText(String.valueOf(diaryCount));

        scrollCalendarMonthFragment.updateAdapter(year, month, date, mode);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Preferences preferences = Preferences.getInstance();

        // Back returns from WEEK or DAY straight to the month fragment, even if the day was opened
        // from the week view, and finishes the activity from MONTH. The state is set to MONTH
        // afterwards in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (currentDisplayingState == DisplayingState.WEEK)
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                ft.replace(R.id.fragment_container, scrollCalendarMonthFragment);
                ft.commit();

                monthBtn.setBackgroundColor(preferences.getColor());
                weekBtn.setBackgroundColor(preferences.getBackgroundColor());
            }
            else if (currentDisplayingState == DisplayingState.MONTH)
            {
                finish();
            }
            else if (currentDisplayingState == DisplayingState.DAY)
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                ft.replace(R.id.fragment_container, scrollCalendarMonthFragment);
                ft.commit();

                monthBtn.setBackgroundColor(preferences.getColor());
                weekBtn.setBackgroundColor(preferences.getBackgroundColor());
            }

            currentDisplayingState = DisplayingState.MONTH;
        }

        // Returns false for every key, including back; super.onKeyDown is not called.
        return false;
    }

    /**
     * Fragments use this to report their state and date. A year of 0 updates only the state and
     * keeps the previous date; any other year also sets month and day, with the month zero-based.
     */
    @Override
    public void setCurrentDisplayingScreen(int year, int month, int date, DisplayingState state)
    {

        currentDisplayingState = state;

        if (year != 0)
        {
            currentDisplayingScreenDate.set(year, month, date);
        }
    }

    /**
     * Each generate method registers this activity as the new fragment's callback; the day
     * fragment is also registered for the day-specific interface.
     */
    public ScrollCalendarWeekFragment generateScrollCalendarWeekFragment()
    {
        ScrollCalendarWeekFragment scrollCalendarWeekFragment = new ScrollCalendarWeekFragment();
        scrollCalendarWeekFragment.setScrollCalendarShowDay(this);
        return scrollCalendarWeekFragment;
    }

    public ScrollCalendarMonthFragment generateScrollCalendarMonthFragment()
    {
        ScrollCalendarMonthFragment scrollCalendarMonthFragment = new ScrollCalendarMonthFragment();
        scrollCalendarMonthFragment.setScrollCalendarShowDay(this);
        return scrollCalendarMonthFragment;
    }

    public ScrollCalendarDayFragment generateScrollCalendarDayFragment()
    {
        ScrollCalendarDayFragment scrollCalendarDayFragment = new ScrollCalendarDayFragment();
        scrollCalendarDayFragment.setScrollCalendarDayInterface(this);
        scrollCalendarDayFragment.setScrollCalendarShowDay(this);
        return scrollCalendarDayFragment;
    }

    public ScrollCalendarWeekFragment getScrollCalendarWeekFragment()
    {
        return scrollCalendarWeekFragment;
    }

    public ScrollCalendarDayFragment getScrollCalendarDayFragment()
    {
        return scrollCalendarDayFragment;
    }

    private void showGetPointMessageByLaunch()
    {
        // In vanilla builds, a first-launch point grant clears the cancel flag so the candy button
        // can appear again.
        if (ProductManager.isVanillaType())
        {
            if (VirtualCurrencyUtil.getPointByFirstLaunch())
            {
                pref.setIsCancelCandyButton(false);
            }
        }
    }

    private void showGetPointMessageByEdit()
    {
        if (ProductManager.isVanillaType())
        {
            // Sets the shown flag once, after the first diary edit has been recorded and the flag
            // is still unset.
            if (!pref.isShowFirstEditToast() && pref.isFirstEditDiary())
            {
                pref.setIsShowFirstEditToast(true);
            }
        }
    }

    private void checkIsShowAllSyncDialog()
    {
        // The backup prompt requires all of the following: a launch from the app itself, a vanilla
        // or au product, a present user and the prompt preference still on. Otherwise control goes
        // straight to the keyboard announcement.
        if (getIntent().getBooleanExtra("is_start_from_momentdiary", false)
                && (ProductManager.isVanillaType() || ProductManager.isAuType()) && pref.isUserPresent()
                && pref.getIsShowAllSyncDialog())
        {
            DiaryBizLogic db = DiaryBizLogic.getInstance();
            final Calendar from = Calendar.getInstance();
            from.set(2017, Calendar.SEPTEMBER, 9, 0, 0, 0);
            final Calendar to = Calendar.getInstance();
            to.set(2017, Calendar.OCTOBER, 3, 23, 59, 59);

            // Diaries with pictures are counted over a fixed window with no filter; the prompt
            // appears only if at least one exists.
            int imageCount = db.countDiariesWithPicture(null, from.getTime(), to.getTime());
            if (imageCount != 0)
            {
                RelativeLayout titleLauout = (RelativeLayout) View.inflate(this,
                        R.layout.common_dialog_icon_title, null);
                ImageView iconImage = (ImageView) titleLauout.findViewById(R.id.iconImage);
                iconImage.setImageResource(R.drawable.under_construction);
                TextView titleText = (TextView) titleLauout.findViewById(R.id.titleTxt);
                titleText.setText(R.string.dialog_encourage_all_sync_title);

                // The checkbox is saved only when a button is pressed; when checked, the prompt
                // preference is turned off and it is not shown again.
                final CheckBox dialogCheckBox = new CheckBox(this);
                dialogCheckBox.setText(R.string.tilemenu_msg_never_show);

                new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_encourage_all_sync_msg)
                    .setView(dialogCheckBox)
                    .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> {
                            if (dialogCheckBox.isChecked())
                            {
                                pref.setIsShowAllSyncDialog(false);
                            }

                            // Choosing yes opens cloud backup in all-sync mode, and the keyboard
                            // announcement is not shown on this path.
                            Intent intent = new Intent(this, CloudBackupActivity.class);
                            intent.putExtra("allSync", true);
                            startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.no,
                        (dialog, which) -> {
                                if (dialogCheckBox.isChecked())
                                {
                                    pref.setIsShowAllSyncDialog(false);
                                }

                                // Choosing no goes on to the keyboard announcement, the same next
                                // step taken when no prompt is needed.
                                showKeyboardAnnounceDialog();
                                dialog.dismiss();
                                }).setCustomTitle(titleLauout).create().show();
            }
            else
            {
                showKeyboardAnnounceDialog();
            }
        }
        else
        {
            showKeyboardAnnounceDialog();
        }
    }

    private void showKeyboardAnnounceDialog()
    {
        // Opens the keyboard setup announcement only for vanilla builds in a Japanese locale,
        // launched from the app, when the user has not chosen to skip it.
        if (!pref.getSkipEncourageKeyboard() && ProductManager.isVanillaType()
                && getIntent().getBooleanExtra("is_start_from_momentdiary", false) && LocaleUtil.isJPLocale())
        {
            Intent intent = new Intent(this, EncourageKeyboardSettingActivity.class);
            startActivity(intent);
        }
    }

    private void setCandyButton()
    {
        // The candy button replaces the shop button only for non-premium vanilla users who have
        // not dismissed it; otherwise the layout's default visibility stays.
        if (ProductManager.isVanillaType() && !accountBlzLogic.isPremium() && !pref.getIsCancelCandyButton())
        {
            Button candyButton = (Button) findViewById(R.id.candyBtn);
            Button shopButton = (Button) findViewById(R.id.shopBtn);

            candyButton.setVisibility(View.VISIBLE);
            shopButton.setVisibility(View.GONE);
        }
    }
}
