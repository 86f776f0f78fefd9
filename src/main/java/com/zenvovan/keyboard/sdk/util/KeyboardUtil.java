/*
 * Application-wide singleton that checks whether this app's input method is enabled and is the
 * current default, and guides the user through enabling it in system settings and picking it in
 * the system chooser. Enabling opens settings with request code 10001 and polls every 250 ms; the
 * host must forward onActivityResult for the callback to fire. Selecting shows the chooser and
 * needs the host to forward onWindowFocusChanged, where a small state machine counts two focus
 * changes before reporting. Only one pending callback of each kind is held, and a new request
 * replaces it.
 */
package com.zenvovan.keyboard.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtil {
    private static KeyboardUtil instance;
    private final Context context;
    private final InputMethodManager inputMethodManager;
    private RequestEnabledCallback enabledCallback;
    private RequestSelectedCallback selectedCallback;
    private Timer pollTimer;
    private SelectionState selectionState = SelectionState.NONE;
    private KeyboardUtil(Context context) {
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Keeps the application context, so no Activity is retained by the singleton.
     */
    public static KeyboardUtil sharedInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardUtil(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * True when any enabled input method belongs to this package.
     */
    public boolean isEnabled() {
        String packageName = context.getPackageName();
        boolean enabled = false;

        for (InputMethodInfo inputMethod : inputMethodManager.getEnabledInputMethodList()) {
            enabled |= inputMethod.getPackageName().equals(packageName);
        }

        return enabled;
    }

    public void requestEnabled(Activity activity, RequestEnabledCallback callback) {
        if (isEnabled()) {
            if (callback != null) {
                callback.onEnabled(true);
            }
        } else {
            enabledCallback = callback;
            startEnabledPolling(activity);
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The result returns to onActivityResult, which cancels polling and reports through
            // the stored callback.
            activity.startActivityForResult(intent, 10001);
        }
    }

    public void requestEnabled(Fragment fragment, RequestEnabledCallback callback) {
        if (isEnabled()) {
            if (callback != null) {
                callback.onEnabled(true);
            }
        } else {
            enabledCallback = callback;
            final Activity activity = fragment.getActivity();
            startEnabledPolling(activity);
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            fragment.startActivityForResult(intent, 10001);
        }
    }

    /**
     * Cancels any earlier poll so at most one timer started here remains referenced.
     */
    private void startEnabledPolling(final Activity activity) {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        final Timer timer = new Timer();
        pollTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; once enabled, it relaunches the calling activity class
                // with CLEAR_TOP and SINGLE_TOP, bringing the existing instance forward without
                // waiting for the user to leave settings.
                if (isEnabled()) {
                    timer.cancel();
                    Intent intent = new Intent(activity.getApplicationContext(),
                            activity.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            }
        };

        // First check after 250 ms, then every 250 ms until enabled or cancelled in
        // onActivityResult.
        pollTimer.scheduleAtFixedRate(task, 250L, 250L);
    }

    /**
     * Finds this package's input method ID and compares it with the system's default input method
     * setting; false when the package has none.
     */
    public boolean isSelected() {
        String packageName = context.getPackageName();
        String currentInputMethodId = null;

        for (InputMethodInfo inputMethod : inputMethodManager.getInputMethodList()) {
            if (inputMethod.getPackageName().equals(packageName)) {
                currentInputMethodId = inputMethod.getId();
                break;
            }
        }

        if (TextUtils.isEmpty(currentInputMethodId)) {
            return false;
        }

        String defaultInputMethodId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return TextUtils.equals(currentInputMethodId, defaultInputMethodId);
    }

    public void requestSelected(RequestSelectedCallback callback) {
        if (isSelected()) {
            if (callback != null) {
                callback.onSelected(true);
            }
        } else {
            if (callback != null) {
                // Focus tracking starts only when there is a callback to notify.
                selectionState = SelectionState.PICKING;
            }

            selectedCallback = callback;
            inputMethodManager.showInputMethodPicker();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 10001:
                // Waits 250 ms before checking, then reads the enabled state directly, ignoring
                // resultCode; the callback is cleared so it fires once.
                ThreadUtil.callDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }

                        boolean enabled = isEnabled();
                        if (enabledCallback != null) {
                            enabledCallback.onEnabled(enabled);
                            enabledCallback = null;
                        }
                    }
                }, 250L);
            default:
        }
    }

    /**
     * Showing the chooser is expected to cause two focus changes: the first moves PICKING to
     * CHOSEN, the second reads the selection and reports once. hasFocus itself is not checked.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        switch (selectionState) {
            case PICKING:
                selectionState = SelectionState.CHOSEN;
                break;
            case CHOSEN:
                selectionState = SelectionState.NONE;
                boolean selected = isSelected();
                if (selectedCallback != null) {
                    selectedCallback.onSelected(selected);
                    selectedCallback = null;
                }
            default:
        }
    }

    public interface RequestEnabledCallback {
        void onEnabled(boolean enabled);
    }

    public interface RequestSelectedCallback {
        void onSelected(boolean selected);
    }

    private enum SelectionState {
        NONE,
        PICKING,
        CHOSEN
    }
}
