/*
 * Tests registration, login, backup, restore and maintenance handling for cloud backup through its
 * screens, and holds the static helpers that AutoCloudBackupTest imports. The helpers build on one
 * another: logIn fills the entrance screen's form and opens the backup screen with open, which
 * waits out the login progress dialog. backUp confirms the sync question and runs the backup
 * service by hand, because started services are only recorded. Background answers reach the
 * screens only while the main looper is idled, which waitUntil and press do. The server URL lives
 * in shared preferences, so a test that wipes them must call pointAt again.
 */
package com.sydalor.momentdiary.cloudbackup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.accounts.TermsInfoActivity;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backupserver.BackupServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud backup as a user meets it, against the stub backup server (stubs/backupserver) started on a
 * free port of 127.0.0.1, which the app's server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackupServer server;

    @Before
    public void startServer() throws IOException {
        server = new BackupServer();
        server.start(0);
        pointAt(server);
    }

    @After
    public void stopServer() {
        // The last answer "under maintenance" is kept in a static flag; a normal answer clears it.
        suspend(null);
        // This request must reach the running server, so it comes before stop.
        new CloudApiClient().get("status");
        server.stop();
    }

    @Test
    public void registerThenLogInWithAWrongAndTheRightPassword() throws Exception {
        CloudBackupPreRegisterActivity entrance = Robolectric.buildActivity(CloudBackupPreRegisterActivity.class).setup().get();
        entrance.findViewById(R.id.registerBtn).performClick();
        CloudBackupRegisterActivity form = Robolectric.buildActivity(CloudBackupRegisterActivity.class,
                shadowOf(entrance).getNextStartedActivity()).setup().get();
        // A three-character password and a differing repeat each set an error on their own field,
        // and no screen is started.
        fill(form, "alice", "abc", "abd");
        assertEquals(app.getString(R.string.cloud_backup_msg_pwd_too_short), error(form, R.id.pwdTxt));
        assertEquals(app.getString(R.string.cloud_backup_msg_please_enter_password_again_correctly), error(form, R.id.pwd2Txt));
        assertNull(shadowOf(form).getNextStartedActivity());

        fill(form, "alice", "secret1", "secret1");
        // Valid input starts the terms screen for a result. Agreeing sends the registration to the
        // server, and the form finishes and starts the backup screen.
        agreeToTerms(form);
        waitUntil(form::isFinishing);
        CloudBackupActivity backup = open(shadowOf(form).getNextStartedActivity());
        assertEquals("alice", ((TextView) backup.findViewById(R.id.userNameTxt)).getText().toString());
        assertEquals("secret1", Preferences.getInstance().getPassword());

        // The name is taken now.
        CloudBackupRegisterActivity again = Robolectric.buildActivity(CloudBackupRegisterActivity.class).setup().get();
        fill(again, "alice", "secret2", "secret2");
        agreeToTerms(again);
        // A second registration under the same name is refused with the name-taken message.
        waitUntil(() -> app.getString(R.string.cloud_backup_msg_user_name_used).equals(shownMessage()));

        CloudBackupActivity refused = logIn("alice", "wrong1");
        assertEquals(app.getString(R.string.cloud_backup_long_msg_login_failed), shownMessage());
        // Confirming the refusal clears the stored user name and sends the user back to the
        // entrance screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", Preferences.getInstance().getUserName());
        assertEquals(CloudBackupPreRegisterActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        CloudBackupActivity accepted = logIn("alice", "secret1");
        // The right password opens the screen with no dialog showing.
        assertNull(shownMessage());
        assertEquals("alice", ((TextView) accepted.findViewById(R.id.userNameTxt)).getText().toString());
    }

    @Test
    public void backUpTellsWhatWillBeSentAndToastsWhenDone() throws Exception {
        signIn("bob", "secret1");
        writeDiary("first", null);
        writeDiary("second", new byte[]{1, 2, 3});
        writeDiary("gone", null);
        // Three diaries are written and one is flagged deleted, so the confirmation is built from
        // the numbers 2 and 1.
        DiaryBizLogic.getInstance().updateDeletedFlag(diaryWithText("gone").getBackupId(), true);

        CloudBackupActivity backup = open(new Intent(app, CloudBackupActivity.class));
        TextView lastSync = backup.findViewById(R.id.lastSyncDateTimeTxt);
        assertEquals(app.getString(R.string.account_info_last_update_none), lastSync.getText().toString());
        assertEquals(app.getString(R.string.cloud_backup_msg_presync_details, 2, 1), backUp(backup));
        assertEquals(app.getString(R.string.accounts_and_cloud_backup_toast_msg_backup_completed),
                ShadowToast.getTextOfLatestToast());
        // After the backup, the last sync time no longer reads none.
        assertNotEquals(app.getString(R.string.account_info_last_update_none), lastSync.getText().toString());

        backup.findViewById(R.id.sync_btn).performClick();
        // A second sync with nothing new shows the all-up-to-date message instead of asking.
        waitUntil(() -> app.getString(R.string.cloud_backup_msg_all_updated).equals(shownMessage()));
    }

    @Test
    public void syncAllOnAWipedPhoneBringsBackEveryDiaryWithItsPicture() throws Exception {
        signIn("carol", "secret1");
        byte[] picture = {9, 8, 7, 6, 5};
        writeDiary("one", null);
        writeDiary("two", picture);
        writeDiary("three", null);
        backUp(open(new Intent(app, CloudBackupActivity.class)));

        // The app's data is wiped, as on a new phone; only the server setting is given again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // The database is closed before it is deleted, so the open helper holds no connection to
        // the removed file.
        DatabaseOpenHelper.getInstance(app).close();
        app.deleteDatabase(DatabaseOpenHelper.DATABASE_NAME);
        FileUtils.deleteDirectory(app.getFilesDir());
        // Clearing preferences also removed the server URL, so it is set again.
        pointAt(server);
        assertNull(diaryWithText("two"));

        CloudBackupActivity backup = logIn("carol", "secret1");
        // With sync-all ticked, the confirmation is built from 3 and 0 for the three diaries on
        // the server.
        backup.findViewById(R.id.allSyncCheckBox).performClick();
        assertEquals(app.getString(R.string.cloud_backup_msg_presync_details, 3, 0), backUp(backup));
        assertNotNull(diaryWithText("one"));
        assertNotNull(diaryWithText("three"));
        // The picture is found again under the diary's backup id, identical byte for byte.
        File file = Injection.getBean(InternalStorageManager.class).getDiaryFile(diaryWithText("two").getBackupId());
        assertArrayEquals(picture, FileUtils.readFileToByteArray(file));
    }

    @Test
    public void maintenanceShowsTheServersMessageThenTheMaintenanceDialog() throws Exception {
        signIn("dave", "secret1");
        CloudBackupActivity backup = open(new Intent(app, CloudBackupActivity.class));
        // Maintenance is switched on after the screen is open, so the sync request is the one that
        // meets it.
        suspend("Back at noon");
        backup.findViewById(R.id.sync_btn).performClick();
        waitUntil(() -> "Back at noon".equals(shownMessage()));

        CloudBackupActivity next = Robolectric.buildActivity(CloudBackupActivity.class).setup().get();
        AlertDialog notice = null;
        // The maintenance notice is found among all shown dialogs by its title, and the last match
        // wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && app.getString(R.string.dialog_server_maintenance_msg)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                notice = (AlertDialog) dialog;
            }
        }
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the notice closes the new screen.
        assertTrue(next.isFinishing());
    }

    // --- shared with the other cloud tests ---

    public static void pointAt(BackupServer server) {
        // commit is used rather than apply, so the URL is written before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CloudApiClient.KEY_SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    /** Makes the account on the server and keeps it on this phone, as the register screen does. */
    public static void signIn(String name, String password) {
        Map<String, String> form = new HashMap<>();
        form.put("name", name);
        form.put("password", password);
        // Creates the account with a POST to users, then logs in through AccountBlzLogic with no
        // screen involved.
        assertEquals(200, new CloudApiClient().send("POST", "users", form).getStatus());
        Injection.getBean(AccountBlzLogic.class).login(name, password);
    }

    /** Puts the server in maintenance with this message through its admin route; null ends it. */
    public static void suspend(String message) {
        Map<String, String> form = new HashMap<>();
        form.put("message", message);
        new CloudApiClient().send("POST", "admin/suspend", form);
    }

    /** Logs in from the entrance screen; returns the backup screen it opens, logged in or refused. */
    public static CloudBackupActivity logIn(String name, String password) throws InterruptedException {
        CloudBackupPreRegisterActivity entrance = Robolectric.buildActivity(CloudBackupPreRegisterActivity.class).setup().get();
        entrance.findViewById(R.id.loginBtn).performClick();
        CloudBackupRegisterActivity form = Robolectric.buildActivity(CloudBackupRegisterActivity.class,
                shadowOf(entrance).getNextStartedActivity()).setup().get();
        // The login form has no repeat field, so none is typed. Submitting starts the backup
        // screen, and that screen performs the login.
        fill(form, name, password, null);
        return open(shadowOf(form).getNextStartedActivity());
    }

    /** Opens the backup screen and waits for its login to end. */
    public static CloudBackupActivity open(Intent intent) throws InterruptedException {
        CloudBackupActivity activity = Robolectric.buildActivity(CloudBackupActivity.class, intent).setup().get();
        // Returns once the latest dialog is not a progress dialog or is no longer showing.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Presses the sync button, confirms, runs the backup service; returns the confirmation asked. */
    public static String backUp(CloudBackupActivity activity) throws InterruptedException {
        activity.findViewById(R.id.sync_btn).performClick();
        waitUntil(() -> shownMessage() != null);
        // The question dialog's message is read before its positive button is pressed.
        String question = shownMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Confirming must show CloudbackupProgressDialog. The service the screen started is then
        // built and given one start command with flags 0 and start id 1, and the helper returns
        // once the progress dialog closes.
        assertTrue(progress instanceof CloudbackupProgressDialog);
        Robolectric.buildService(CloudBackupService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        waitUntil(() -> !progress.isShowing());
        return question;
    }

    /** Writes a diary in the editor, shared to it as text or, with a picture, as an image. */
    public static void writeDiary(String text, byte[] picture) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Text alone is shared as text/plain. A picture is written to the cache directory and
        // shared by file Uri under an image type.
        Intent intent = new Intent(app, AddActivity.class).setAction(Intent.ACTION_SEND)
                .setType(picture == null ? "text/plain" : "image/jpeg").putExtra(Intent.EXTRA_TEXT, text);
        if (picture != null) {
            File file = new File(app.getCacheDir(), "shared.jpg");
            FileUtils.writeByteArrayToFile(file, picture);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // The editor is run through its whole lifecycle up to destroy, and the tests then find the
        // diary in the database.
        Robolectric.buildActivity(AddActivity.class, intent).setup().pause().stop().destroy();
    }

    public static Diary diaryWithText(String text) {
        // Scans at most 100 diaries in DESCEND order and returns the first whose text matches, or
        // null if none does.
        for (Diary diary : DiaryBizLogic.getInstance().findDiaries(DBUtils.Order.DESCEND, 100)) {
            if (text.equals(diary.getDiaryTxt())) {
                return diary;
            }
        }
        return null;
    }

    /** The message of the dialog on screen, unless that is a progress dialog or there is none. */
    public static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it has to be excluded by type.
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button of the dialog on screen and lets the main thread handle it. */
    public static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless a dialog is showing, and idling afterwards runs whatever the click posts.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart; it is public so the auto backup test can share it.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static void fill(CloudBackupRegisterActivity form, String name, String password, String again) {
        ((TextView) form.findViewById(R.id.userNameTxt)).setText(name);
        ((TextView) form.findViewById(R.id.pwdTxt)).setText(password);
        // A null repeat leaves the second password field untouched, as the login form needs.
        if (again != null) {
            ((TextView) form.findViewById(R.id.pwd2Txt)).setText(again);
        }
        form.findViewById(R.id.submitBtn).performClick();
    }

    private static String error(CloudBackupRegisterActivity form, int id) {
        // String.valueOf turns a missing error into "null", which then fails the comparison.
        return String.valueOf(((TextView) form.findViewById(id)).getError());
    }

    private static void agreeToTerms(CloudBackupRegisterActivity form) {
        // The form must already have started the terms screen for a result. The terms screen is
        // built from that intent and agreed to, and its result code is fed back to the form.
        ShadowActivity.IntentForResult terms = shadowOf(form).getNextStartedActivityForResult();
        TermsInfoActivity screen = Robolectric.buildActivity(TermsInfoActivity.class, terms.intent).setup().get();
        screen.findViewById(R.id.agreeBtn).performClick();
        shadowOf(form).receiveResult(terms.intent, shadowOf(screen).getResultCode(), null);
    }
}
