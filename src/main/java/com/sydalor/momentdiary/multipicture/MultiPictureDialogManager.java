package com.sydalor.momentdiary.multipicture;

import android.content.Context;

import java.util.List;

/**
 * Holds the one picture pager dialog of the app, so that the screen listening to its buttons can
 * refresh or close it after an edit. Items are picture URI strings or DiaryMedia, as
 * MultiPicPagerDialog takes them.
 */
public class MultiPictureDialogManager {

    private static MultiPicPagerDialog dialog;

    private static List<?> items;

    public static void setupMultiPicPagerDialog(Context context, List<?> items, boolean isShowControlPanel,
                                                MultiPicPagerDialog.OnPicOptionClickListener listener) {
        dismissDialog();
        dialog = new MultiPicPagerDialog(context, items, isShowControlPanel, listener);
        MultiPictureDialogManager.items = items;
    }

    /**
     * @param groupId the group the listener is told of, for items that do not carry one
     */
    public static void setupMultiPicPagerDialog(Context context, List<?> items, boolean isShowControlPanel,
                                                MultiPicPagerDialog.OnPicOptionClickListener listener,
                                                String groupId) {
        setupMultiPicPagerDialog(context, items, isShowControlPanel, listener);
        dialog.setGroupId(groupId);
    }

    public static void showDialog() {
        showDialog(0);
    }

    public static void showDialog(int position) {
        if (dialog != null) {
            dialog.setPosition(position);
            dialog.show();
        }
    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void updateDialogResource(List<?> items) {
        if (dialog != null) {
            dialog.setItems(items);
            MultiPictureDialogManager.items = items;
        }
    }

    /**
     * Rebuilds the pages after an edit, so changed files are read again. After an addition the
     * last (new) page is shown; otherwise the page at position: the rotated page itself
     * (keepPosition), or after a deletion the page that followed the deleted one. A dialog left
     * without pages is closed.
     */
    public static void refreshDialog(boolean isAdd, boolean keepPosition, int position) {
        if (dialog == null) {
            return;
        }
        dialog.setItems(items);
        if (dialog.getCount() == 0) {
            dismissDialog();
        } else if (isAdd) {
            dialog.setPosition(dialog.getCount() - 1);
        } else {
            dialog.setPosition(position);
        }
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
