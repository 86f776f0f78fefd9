package com.sydalor.momentdiary.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message dialog in one call. The buttons are chosen by OR-ing the flags below, e.g.
 * YES | NO (3), YES | CANCEL (9), OK | CANCEL (12). Yes and OK are the positive button, No and
 * Cancel the negative one, and the listener gets which of them was pressed. When a listener is
 * given, Back counts as the negative button, or is disabled if the dialog has none.
 */
public final class Alert {
    public static final int YES = 1;
    public static final int NO = 2;
    public static final int OK = 4;
    public static final int CANCEL = 8;

    private Alert() {
    }

    public static AlertDialog show(Context context, int msgId) {
        return show(context, msgId, 0);
    }

    public static AlertDialog show(Context context, String msg) {
        return show(context, msg, null);
    }

    public static AlertDialog show(Context context, int msgId, int titleId) {
        return show(context, msgId, titleId, OK, null);
    }

    public static AlertDialog show(Context context, String msg, String title) {
        return show(context, msg, title, OK, null);
    }

    /**
     * @param titleId 0 for a dialog without a title
     */
    public static AlertDialog show(Context context, int msgId, int titleId, int buttons,
                                   DialogInterface.OnClickListener listener) {
        return show(context, context.getString(msgId), titleId == 0 ? null : context.getString(titleId),
                buttons, listener);
    }

    public static AlertDialog show(Context context, String msg, String title, int buttons,
                                   final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        if (title != null) {
            builder.setTitle(title);
        }
        if ((buttons & YES) != 0) {
            builder.setPositiveButton(android.R.string.yes, listener);
        } else if ((buttons & OK) != 0) {
            builder.setPositiveButton(android.R.string.ok, listener);
        }
        boolean hasNegative = true;
        if ((buttons & NO) != 0) {
            builder.setNegativeButton(android.R.string.no, listener);
        } else if ((buttons & CANCEL) != 0) {
            builder.setNegativeButton(android.R.string.cancel, listener);
        } else {
            hasNegative = false;
        }
        if (listener != null) {
            if (hasNegative) {
                builder.setOnCancelListener(dialog -> listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            } else {
                builder.setCancelable(false);
            }
        }
        return builder.show();
    }
}
