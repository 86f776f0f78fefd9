/*
 * Holds one parsed tip with the three click listeners NotificationItemList builds for it. Every
 * field is final and set once in the constructor, so an item never changes after the list is made.
 */
package com.sydalor.momentdiary.dialog;

import android.view.View;

/**
 * One tip and the listeners of its buttons. A button without a listener is not shown.
 */
public class NotificationItem {

    private final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem;
    private final View.OnClickListener positiveButtonListener;
    private final View.OnClickListener negativeButtonListener;
    private final View.OnClickListener neutralButtonListener;

    /**
     * Each listener is either the list's shared listener for that button kind or null.
     * NotificationItemList passes null when the tip's Jp, Ko and En texts for that button are all
     * null or empty.
     */
    public NotificationItem(NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem,
                            View.OnClickListener positiveButtonListener,
                            View.OnClickListener negativeButtonListener,
                            View.OnClickListener neutralButtonListener) {
        this.tipsDialogOptionItem = tipsDialogOptionItem;
        this.positiveButtonListener = positiveButtonListener;
        this.negativeButtonListener = negativeButtonListener;
        this.neutralButtonListener = neutralButtonListener;
    }

    public NotificationOption.NotificationDialogOptionItem getTipsDialogOptionItem() {
        return tipsDialogOptionItem;
    }

    public View.OnClickListener getPositiveButtonListener() {
        return positiveButtonListener;
    }

    public View.OnClickListener getNegativeButtonListener() {
        return negativeButtonListener;
    }

    public View.OnClickListener getNeutralButtonListener() {
        return neutralButtonListener;
    }
}
