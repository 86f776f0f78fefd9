package com.zenvovan.keyboard.sdk.keyboard.stamp;

/**
 * スタンプ画面の操作の通知. StampView implements the first four; the list pages call the others,
 * which lead to them.
 */
public abstract class StampListener {

    /** The user wants more stamps than the keyboard offers: the app is opened. */
    public abstract void onLaunchAppRequested();

    public abstract void onStampSelected(Stamp stamp);

    public abstract void onActionSelected(StampAction action);

    /** The package of the app being typed into, or null. */
    public abstract String currentPackageName();

    public void onLoadMore() {
        onLaunchAppRequested();
    }

    public void onAction(StampAction action) {
        onActionSelected(action);
    }

    public String getPackageName() {
        return currentPackageName();
    }
}
