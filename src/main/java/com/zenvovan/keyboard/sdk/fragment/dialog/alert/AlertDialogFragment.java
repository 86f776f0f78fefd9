/*
 * Alert dialog whose title, message, up to three button labels and cancelable flag are collected
 * by Builder and stored in the fragment's arguments. onCreate and onCreateDialog read these values
 * back and add only the parts with non-empty text. A button press or a cancel becomes a Result,
 * which is passed with the target request code to the parent fragment if that fragment implements
 * Callback.
 */
package com.zenvovan.keyboard.sdk.fragment.dialog.alert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.zenvovan.keyboard.sdk.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

    // ================================================================================================
    // DATA TYPES
    // ================================================================================================

    public interface Callback {
        void onAlertDialogResult(int requestCode, Result result);
    }

    public enum Result {
        POSITIVE,
        NEGATIVE,
        NEUTRAL,
        CANCEL
    }

    public static class Builder {
        private String title;
        private String message;
        private String positive;
        private String negative;
        private String neutral;
        /**
         * Defaults to true, matching the fallback used when the arguments are read back.
         */
        private boolean cancelable = true;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder positive(String positive) {
            this.positive = positive;
            return this;
        }

        public Builder negative(String negative) {
            this.negative = negative;
            return this;
        }

        public Builder neutral(String neutral) {
            this.neutral = neutral;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogFragment build() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            // Values go into the arguments bundle, so a dialog recreated by the system is rebuilt
            // with the same text. Unset fields are stored as null and skipped later.
            Bundle bundle = new Bundle();
            bundle.putString(ARG_TITLE, title);
            bundle.putString(ARG_MESSAGE, message);
            bundle.putString(ARG_POSITIVE, positive);
            bundle.putString(ARG_NEGATIVE, negative);
            bundle.putString(ARG_NEUTRAL, neutral);
            bundle.putBoolean(ARG_CANCELABLE, cancelable);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    // ================================================================================================
    // ARGUMENTS
    // ================================================================================================

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_POSITIVE = "arg_positive";
    private static final String ARG_NEGATIVE = "arg_negative";
    private static final String ARG_NEUTRAL = "arg_neutral";
    private static final String ARG_CANCELABLE = "arg_cancelable";

    // ================================================================================================
    // LIFECYCLE
    // ================================================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is applied to the fragment here and to the dialog builder below. When it is
        // false, back presses and outside touches do not cancel, so onCancel and the CANCEL result
        // never occur.
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE, true));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        String title = getArguments().getString(ARG_TITLE);
        // TextUtils.isEmpty treats null and "" alike, so an unset title or message is simply left
        // off the dialog.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        String message = getArguments().getString(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // One listener serves all three buttons, and which identifies the pressed one. For
        // example, BUTTON_NEGATIVE maps to Result.NEGATIVE.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        notifyResult(Result.POSITIVE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        notifyResult(Result.NEGATIVE);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        notifyResult(Result.NEUTRAL);
                        break;
                }
            }
        };

        String positive = getArguments().getString(ARG_POSITIVE);
        // A button appears only if its label is non-empty. A dialog built with no labels therefore
        // has no buttons and can report only CANCEL.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, listener);
        }

        String negative = getArguments().getString(ARG_NEGATIVE);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, listener);
        }

        String neutral = getArguments().getString(ARG_NEUTRAL);
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, listener);
        }

        builder.setCancelable(getArguments().getBoolean(ARG_CANCELABLE, true));

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel by back press or outside touch reports CANCEL after the base class has handled
        // it.
        notifyResult(Result.CANCEL);
    }

    // ================================================================================================
    // PRIVATE METHODS
    // ================================================================================================

    private void notifyResult(Result result) {
        // The result reaches only a parent fragment that implements Callback. A dialog shown from
        // an activity, or under a parent without Callback, reports nothing. The request code comes
        // from getTargetRequestCode, not from the arguments.
        if (getParentFragment() != null && getParentFragment() instanceof Callback) {
            ((Callback) getParentFragment()).onAlertDialogResult(getTargetRequestCode(), result);
        }
    }
}
