package com.sydalor.momentdiary.utils;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs a screen opened, so it can dismiss them all when it goes away (a dialog left
 * showing leaks its window). Each screen is injected its own instance.
 */
public class AlertDialogManager {

    private final List<AlertDialog> dialogs = new ArrayList<>();

    public void add(AlertDialog dialog) {
        if (dialog != null) {
            dialogs.add(dialog);
        }
    }

    public void dismissAll() {
        for (AlertDialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }
}
