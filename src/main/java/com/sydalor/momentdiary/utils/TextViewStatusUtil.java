package com.sydalor.momentdiary.utils;

import android.widget.TextView;

import com.sydalor.momentdiary.R;

/**
 * Marks an input field as valid (a green mark at its end) or invalid (its error message).
 */
public final class TextViewStatusUtil {

    private TextViewStatusUtil() {
    }

    public static void displayOK(TextView view) {
        view.setError(null);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_status_ok, 0);
    }

    public static void displayNG(TextView view, int msgId) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        view.setError(view.getContext().getString(msgId));
    }

    public static void clearStatus(TextView view) {
        view.setError(null);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
