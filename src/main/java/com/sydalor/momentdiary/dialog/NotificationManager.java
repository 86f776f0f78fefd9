package com.sydalor.momentdiary.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.BuildConfig;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.utils.Log;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Shows a tip in NotificationDialog when the rules of NotificationUtils pick one: on the first
 * launch, on later launches by the days since the first one, and after saving by the numbers of
 * diaries and pictures. The tips are read from res/raw/tips_dialog_option; ids the user chose
 * not to see again are kept in Preferences (key never_display_dialog_again).
 */
public class NotificationManager {

    private static NotificationOption tipsDialogOption;

    /**
     * Where the pictures of the tips lie (NotificationDialog adds "/images/<language>/"): the base
     * URL of the string resource tips_dialog_home_url and the folder of this product type.
     */
    public static String getHomeDir() {
        return App.getContext().getString(R.string.tips_dialog_home_url) + "/" + getDirNameByProductType();
    }

    /**
     * "test" for a debug build, where NotificationUtils counts minutes instead of hours;
     * otherwise the product type's name, e.g. "vanilla".
     */
    public static String getDirNameByProductType() {
        if (BuildConfig.DEBUG) {
            return "test";
        }
        return String.valueOf(ProductManager.TYPE).toLowerCase(Locale.US);
    }

    /**
     * Read once and kept. null when the tips can't be read.
     */
    public static synchronized NotificationOption getTipsDialogOption() {
        if (tipsDialogOption == null) {
            InputStream in = null;
            try {
                in = App.getContext().getResources().openRawResource(R.raw.tips_dialog_option);
                tipsDialogOption = NotificationOption.fromJson(IOUtils.toString(in, "UTF-8"));
            } catch (IOException | JSONException e) {
                Log.e(e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return tipsDialogOption;
    }

    public static boolean isNeverDisplayDialog(int id) {
        return NotificationUtils.checkIdFromBlackList(id);
    }

    public static void setNeverDisplayDialog(int id) {
        // The dialog records its choice on every pause; the id is stored once.
        if (!isNeverDisplayDialog(id)) {
            NotificationUtils.addIdToNotificationBlackList(String.valueOf(id));
        }
    }

    /**
     * At a launch: the first-launch tips the first time, later the tips due by the days since
     * the first launch.
     */
    public static void showDialog(boolean isFirstLaunch) {
        if (isFirstLaunch) {
            show(NotificationUtils.getDialogItemIndexListOnFirstLaunch(),
                    NotificationUtils.NOTIFICATION_DISPLAY_TYPE.ON_START);
        } else {
            show(NotificationUtils.getDialogItemIndexListByTime(),
                    NotificationUtils.NOTIFICATION_DISPLAY_TYPE.TIME);
        }
    }

    /**
     * The tab UI's form of showDialog(boolean); the tip opens as its own activity.
     */
    public static void showDialog(FragmentManager fragmentManager, boolean isFirstLaunch) {
        showDialog(isFirstLaunch);
    }

    /**
     * After a diary was saved: a tip due by the number of diaries, else one due by the number of
     * pictures. A count below 1 (the day view passes -1 for pictures) is not looked at.
     */
    public static void showDialog(int diaryCount, int imageCount) {
        if (diaryCount > 0 && show(NotificationUtils.getDialogItemIndexByDiaryCount(diaryCount),
                NotificationUtils.NOTIFICATION_DISPLAY_TYPE.DIARIES)) {
            return;
        }
        if (imageCount > 0) {
            show(NotificationUtils.getDialogItemIndexByImageCount(imageCount),
                    NotificationUtils.NOTIFICATION_DISPLAY_TYPE.IMAGES);
        }
    }

    /**
     * Opens the first of the given tips. Returns false when there is none.
     */
    private static boolean show(List<Integer> indexList, NotificationUtils.NOTIFICATION_DISPLAY_TYPE type) {
        if (indexList == null || indexList.isEmpty()) {
            return false;
        }
        Context context = App.getContext();
        Intent intent = new Intent(context, NotificationDialog.class);
        intent.putExtra(NotificationDialog.DIALOG_TIPS_DISPLAY_ITEM_INDEX, indexList.get(0));
        intent.putExtra(NotificationDialog.DIALOG_TIPS_DISPLAY_TYPE, type.getDisplayType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
