/*
 * Drives the SDK's keyboard activation activity for each of its request types and checks the
 * result it finishes with. A test starts the activity with a type, presses next and, where a
 * notice dialog appears, confirms it. It then feeds back what the system step would return: a
 * settings result, focus changes from the picker, or a permission answer. The result code then
 * depends on the keyboard state or permissions, which the tests set through KeyboardSDKTest
 * helpers.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivateKeyboardActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears SDK singletons left from earlier tests and rebinds them to this application.
        KeyboardSDKTest.resetSdk();
    }

    private static ActivateKeyboardActivity start(ActivateKeyboardActivity.Type type) {
        // The type goes in the extra arg_type, which picks the step the next button starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivateKeyboardActivity.class).putExtra("arg_type", type);
        ActivateKeyboardActivity activity = Robolectric.buildActivity(ActivateKeyboardActivity.class, intent).setup().get();
        activity.findViewById(R.id.next_button).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Confirms the SDK's notice dialog before the system step. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void enabledInSystemSettings() throws Exception {
        ActivateKeyboardActivity activity = start(ActivateKeyboardActivity.Type.ENABLED);
        confirm();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        KeyboardSDKTest.enableKeyboard(false);
        // The settings screen answers RESULT_CANCELED, yet the activity finishes with RESULT_OK
        // because the keyboard is now enabled, so its result follows the keyboard state, not this
        // code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Finishing is delayed, so the clock is moved 300 ms forward.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void selectedInPicker() throws Exception {
        // Enabled but not yet selected is the starting state the picker step expects.
        KeyboardSDKTest.enableKeyboard(false);
        ActivateKeyboardActivity activity = start(ActivateKeyboardActivity.Type.SELECTED);
        // The picker takes the focus, and gives it back once the user picked.
        activity.onWindowFocusChanged(false);
        KeyboardSDKTest.enableKeyboard(true);
        // Regaining focus after the keyboard became selected finishes the activity with RESULT_OK.
        activity.onWindowFocusChanged(true);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void permissionsRefused() {
        ActivateKeyboardActivity activity = start(ActivateKeyboardActivity.Type.PERMISSIONS);
        confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void permissionsRequestCancelled() {
        ActivateKeyboardActivity activity = start(ActivateKeyboardActivity.Type.PERMISSIONS);
        confirm();
        // An interrupted request delivers empty arrays.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
