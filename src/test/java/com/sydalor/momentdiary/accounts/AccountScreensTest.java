/*
 * Tests the account actions reached from CloudBackupActivity against a fresh BackupServer for each
 * test. Each test signs in its own user, clicks a button and builds the screen that click started
 * from the recorded intent. It answers dialogs with press and waits for async results with
 * waitUntil on shownMessage. It then checks Preferences and asks the server directly through
 * CloudApiClient. press, shownMessage, signIn, logIn, open and waitUntil come from
 * CloudBackupActivityTest's static helpers.
 */
package com.sydalor.momentdiary.accounts;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudbackup.CloudBackupActivity;
import com.sydalor.momentdiary.cloudbackup.CloudBackupPreRegisterActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backupserver.BackupServer;

import static com.sydalor.momentdiary.cloudbackup.CloudBackupActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the backup screens against the stub backup server: change password, delete
 * account, the auto-delete setting and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackupServer server;

    @Before
    public void startServer() throws IOException {
        // The server is started and passed to pointAt before any screen opens, so every request in
        // the test reaches it. tearDown stops it again.
        server = new BackupServer();
        server.start(0);
        pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        signIn("erin", "secret1");
        CloudBackupActivity backup = open(new Intent(app, CloudBackupActivity.class));
        backup.findViewById(R.id.password_btn).performClick();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(backup).getNextStartedActivity()).setup().get();
        // The old password field is filled in from the signed-in password.
        assertEquals("secret1", ((TextView) screen.findViewById(R.id.oldPwdTxt)).getText().toString());

        TextView newPwd = screen.findViewById(R.id.newPwdTxt);
        TextView newPwd2 = screen.findViewById(R.id.newPwd2Txt);
        newPwd.setText("abcde");
        newPwd2.setText("abcde");
        // The field is checked as it is typed: five characters is already flagged as too short
        // before any click.
        assertEquals(app.getString(R.string.cloud_backup_msg_pwd_too_short), String.valueOf(newPwd.getError()));
        screen.findViewById(R.id.changePwdBtn).performClick();
        // A click with an invalid password shows no dialog and sends nothing.
        assertNull(shownMessage());

        newPwd.setText("secret2");
        newPwd2.setText("secret2");
        assertNull(newPwd2.getError());
        screen.findViewById(R.id.changePwdBtn).performClick();
        // The first positive press confirms the change. The second, after the success message
        // appears, dismisses it and closes the screen.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> app.getString(R.string.account_change_pwd_success).equals(shownMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("secret2", Preferences.getInstance().getPassword());

        // After the change, the old password is refused with HTTP 401.
        assertEquals(401, new CloudApiClient("erin", "secret1").get("users/me").getStatus());
        logIn("erin", "secret2");
        // No message after logIn means the login succeeded.
        assertNull(shownMessage());
    }

    @Test
    public void deleteAccountWantsThePasswordThenTheAccountIsGone() throws Exception {
        signIn("fred", "secret1");
        CloudBackupActivity backup = open(new Intent(app, CloudBackupActivity.class));
        backup.findViewById(R.id.delete_user_btn).performClick();
        DeleteAccountActivity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(backup).getNextStartedActivity()).setup().get();
        TextView password = screen.findViewById(R.id.passwordTxt);
        password.setText("secret9");
        // A wrong password is flagged as it is typed, and the delete click that follows is
        // ignored.
        assertEquals(app.getString(R.string.cloud_backup_invalid_pwd), String.valueOf(password.getError()));
        screen.findViewById(R.id.deleteBtn).performClick();
        assertNull(shownMessage());

        password.setText("secret1");
        screen.findViewById(R.id.deleteBtn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> app.getString(R.string.cloud_backup_delete_account_success_message).equals(shownMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        // The screen reports RESULT_OK to its caller, and the account logic now sees the user as
        // unregistered.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(AccountBlzLogic.UserStatus.UNREGISTERED, Injection.getBean(AccountBlzLogic.class).getUserStatus());

        logIn("fred", "secret1");
        // The deleted account can no longer log in with its old password.
        assertEquals(app.getString(R.string.cloud_backup_long_msg_login_failed), shownMessage());
    }

    @Test
    public void autoDeleteIsAskedAndKeptOnTheServer() throws Exception {
        signIn("gail", "secret1");
        CloudBackupActivity backup = open(new Intent(app, CloudBackupActivity.class));
        CompoundButton toggle = backup.findViewById(R.id.autoDeleteBtn);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        // Declining the question leaves the toggle unchecked.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The setting is sent to the server asynchronously, so the test waits for the success
        // message.
        waitUntil(() -> app.getString(R.string.cloud_backup_long_msg_auto_delete).equals(shownMessage()));
        assertTrue(toggle.isChecked());
        assertTrue(Preferences.getInstance().isAutoDeleteRecord());
        // Reads the user back from the server to show the setting was stored there, not only in
        // Preferences.
        assertTrue(new CloudApiClient("gail", "secret1").get("users/me").getJson().getBoolean("autoDeleteRecord"));
    }

    @Test
    public void logOutAsksTwiceThenForgetsTheAccount() throws Exception {
        signIn("hal", "secret1");
        CloudBackupActivity backup = open(new Intent(app, CloudBackupActivity.class));
        backup.findViewById(R.id.logout_btn).performClick();
        // Declining the first question keeps the account.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("hal", Preferences.getInstance().getUserName());

        backup.findViewById(R.id.logout_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // After the first confirmation, a second message must be acknowledged before the user name
        // is cleared.
        assertEquals(app.getString(R.string.account_info_back_register_activity), shownMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", Preferences.getInstance().getUserName());
        // Logging out moves to the pre-register screen and finishes the backup screen.
        assertEquals(CloudBackupPreRegisterActivity.class.getName(),
                shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backup.isFinishing());
    }
}
