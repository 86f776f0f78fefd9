/*
 * Exercises account linking for cloud sync end to end. Each test starts a fresh server, points the
 * app's server setting at it, adds two Google-type accounts to the shadow AccountManager, and then
 * drives the screens by typing into fields and clicking buttons. register and link prepare server
 * and device state without screens: register goes through CloudSyncRequests, and link only writes
 * AppPreferences. This lets a test begin with an account known to one side, to both, or to
 * neither. Network answers arrive from background tasks, so each step that talks to the server is
 * followed by waitUntil or pick, which idle the main looper until the expected form shows or the
 * screen finishes.
 */
package com.sydalor.momentdiary.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudsync.CloudIdHelper;
import com.sydalor.momentdiary.cloudsync.CloudSyncRequests;
import com.sydalor.momentdiary.pref.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backupserver.BackupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older cloud sync account screens with two device accounts, against the stub backup server
 * (stubs/backupserver) started on a free port of 127.0.0.1, which the app's server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncAccountsTest {

    /**
     * pick(signUp, 1) ends with FIRST linked and pick(select, 2) with SECOND, so spinner positions
     * 1 and 2 hold these two accounts.
     */
    private static final String FIRST = "first@example.com";
    private static final String SECOND = "second@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);
    private BackupServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackupServer();
        // Port 0 lets the server take a free port, read back with getPort for the URL. commit
        // writes synchronously, so the setting is in place before any screen is built.
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CloudApiClient.KEY_SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account(FIRST, "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account(SECOND, "com.google"));
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees its port, and the next test starts with a new,
        // empty server.
        server.stop();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds, and idles the main looper
     * before each check so results posted from background threads are delivered. The test fails if
     * the condition never holds.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Picks the spinner entry and waits for the server's answer to show a form (or close), and for
     * the answer of a check that the initial selection may have queued behind it.
     */
    private static void pick(Activity activity, int position) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.spinner_google_account)).setSelection(position);
        // Waits until beforeCommunication is hidden and either form is shown, or until the screen
        // is finishing, which is how it ends when a request fails.
        waitUntil(() -> activity.isFinishing() || !shown(activity, R.id.beforeCommunication)
                && (shown(activity, R.id.non_signupped) || shown(activity, R.id.signupped_first_time)));
        // SERIAL_EXECUTOR runs tasks one at a time in order. This countdown therefore runs only
        // after every task queued before it, including a check started by the spinner's first
        // selection, has finished. Idling afterwards delivers those tasks' results to the screen.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        queued.await();
        ShadowLooper.idleMainLooper();
    }

    private void register(String account, String password) {
        // Signs up directly on the server under the cloud id derived from the account, and fails
        // the test unless the answer is 200.
        assertEquals(200, CloudSyncRequests.signUp(account, CloudIdHelper.toCloudId(account), password));
    }

    private void link(String account, String password) {
        // Writes only the device side of a link; the server is not contacted.
        prefs.setGoogleAccount(account);
        prefs.setCloudPassword(password);
    }

    @Test
    public void linkTheFirstAccountBySigningUpThenSigningIn() throws Exception {
        AddCloudUserActivity signUp = Robolectric.buildActivity(AddCloudUserActivity.class).setup().get();
        // On an empty server, picking FIRST shows the registration form. A first press without the
        // agreement box ticked is refused with a toast, and the screen stays open.
        pick(signUp, 1);
        assertTrue(shown(signUp, R.id.non_signupped));
        type(signUp, R.id.cloud_password, "secret1");
        type(signUp, R.id.cloud_password_verify, "secret1");
        signUp.findViewById(R.id.button_register).performClick();
        assertEquals(app.getString(R.string.need_to_check_agreement), ShadowToast.getTextOfLatestToast());
        ((CheckBox) signUp.findViewById(R.id.checkbox_agreement)).setChecked(true);
        // With the box ticked, the sign-up goes to the server and the screen closes with the
        // signed-up toast.
        signUp.findViewById(R.id.button_register).performClick();
        waitUntil(signUp::isFinishing);
        assertEquals(app.getString(R.string.toast_signuped), ShadowToast.getTextOfLatestToast());

        // Now the server knows the account: picking it again asks for its password, once.
        AddCloudUserActivity signIn = Robolectric.buildActivity(AddCloudUserActivity.class).setup().get();
        pick(signIn, 1);
        // The sign-in form also needs the agreement box. Once sign-in succeeds, the account and
        // the typed password are stored in AppPreferences.
        assertTrue(shown(signIn, R.id.signupped_first_time));
        ((CheckBox) signIn.findViewById(R.id.checkbox_agreement)).setChecked(true);
        type(signIn, R.id.cloud_password_first_time, "secret1");
        signIn.findViewById(R.id.button_register_first_time).performClick();
        waitUntil(signIn::isFinishing);
        assertEquals(app.getString(R.string.toast_signined), ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST, prefs.getGoogleAccount());
        assertEquals("secret1", prefs.getCloudPassword());
    }

    @Test
    public void accountInfoShowsTheAccountAndUnpaidPlanAndNoticesAPasswordChangedElsewhere() throws Exception {
        register(FIRST, "secret1");
        link(FIRST, "secret1");
        ActivityController<AccountInfoActivity> controller = Robolectric.buildActivity(AccountInfoActivity.class).setup();
        AccountInfoActivity info = controller.get();
        // AccountInfoActivity checks the linked account with the server when built, so the test
        // waits for the password row to appear.
        waitUntil(() -> shown(info, R.id.textview_password));
        assertEquals(FIRST, ((TextView) info.findViewById(R.id.textview_google_account)).getText().toString());
        // The mask is twelve stars whatever the password; the stored "secret1" has only seven
        // characters.
        assertEquals("************", ((TextView) info.findViewById(R.id.textview_password)).getText().toString());
        assertEquals(app.getString(R.string.summary_uncontract),
                ((TextView) info.findViewById(R.id.textview_paid_expire)).getText().toString());
        Button contract = info.findViewById(R.id.button_contract);
        // A fresh account shows the unpaid summary and a visible, enabled contract button.
        assertTrue(contract.getVisibility() == View.VISIBLE && contract.isEnabled());

        info.findViewById(R.id.button_change_password).performClick();
        // The change-password button starts ChangeCloudPasswordActivity. The test only reads the
        // started intent and does not build that screen.
        assertEquals(ChangeCloudPasswordActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // Another phone changed the password: coming back, the check fails and the password goes.
        assertEquals(200, CloudSyncRequests.changePassword(CloudIdHelper.toCloudId(FIRST), "secret1", "other11"));
        // Pausing and then resuming the same instance is what triggers the new check, so info
        // still refers to the screen on display.
        controller.pause().resume();
        waitUntil(() -> shown(info, R.id.textview_password));
        assertEquals(app.getString(R.string.password_changed_by_another_phone),
                ((TextView) info.findViewById(R.id.textview_password)).getText().toString());
        assertEquals("", prefs.getCloudPassword());
    }

    @Test
    public void changeThePasswordThenTheServerTakesOnlyTheNewOne() throws Exception {
        register(FIRST, "secret1");
        link(FIRST, "secret1");
        ChangeCloudPasswordActivity change = Robolectric.buildActivity(ChangeCloudPasswordActivity.class).setup().get();
        // With a password stored, the screen opens on the signupped form, which asks for the
        // current password, the new one and a repeat.
        assertTrue(shown(change, R.id.signupped));
        type(change, R.id.cloud_password_current, "secret1");
        type(change, R.id.cloud_password_change, "secret2");
        type(change, R.id.cloud_password_verify_change, "secret2");
        change.findViewById(R.id.button_register_change).performClick();
        // The change goes to the server, and once the screen finishes, the stored password is the
        // new one.
        waitUntil(change::isFinishing);
        assertEquals(app.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("secret2", prefs.getCloudPassword());
        // Signing in directly shows the server now accepts only the new password: 200 for
        // "secret2" and 401 for "secret1".
        assertEquals(200, CloudSyncRequests.signIn(FIRST, "secret2"));
        assertEquals(401, CloudSyncRequests.signIn(FIRST, "secret1"));
    }

    @Test
    public void changePasswordChecksTheFormAndSignsInFirstWhenNoPasswordIsKept() throws Exception {
        register(FIRST, "secret1");
        link(FIRST, "secret1");
        ChangeCloudPasswordActivity change = Robolectric.buildActivity(ChangeCloudPasswordActivity.class).setup().get();
        // Each row holds current, new and repeat. The rows are a wrong current password, a repeat
        // that differs, and a three-character new password; messages holds the toast expected for
        // the row at the same index.
        String[][] forms = {{"wrong11", "secret2", "secret2"}, {"secret1", "secret2", "secret3"}, {"secret1", "abc", "abc"}};
        int[] messages = {R.string.password_failed, R.string.password_verify_failed, R.string.password_too_short};
        for (int i = 0; i < forms.length; i++) {
            type(change, R.id.cloud_password_current, forms[i][0]);
            type(change, R.id.cloud_password_change, forms[i][1]);
            type(change, R.id.cloud_password_verify_change, forms[i][2]);
            change.findViewById(R.id.button_register_change).performClick();
            // The toast is read straight after the click with no waiting, and the form stays on
            // screen.
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(shown(change, R.id.signupped));
        }
        // None of the refused forms changed the stored password.
        assertEquals("secret1", prefs.getCloudPassword());

        // With the stored password cleared, the screen opens on the first-time form, which asks
        // for the account's password before any change.
        prefs.setCloudPassword("");
        ChangeCloudPasswordActivity firstTime = Robolectric.buildActivity(ChangeCloudPasswordActivity.class).setup().get();
        assertTrue(shown(firstTime, R.id.signupped_first_time));
        type(firstTime, R.id.cloud_password_first_time, "wrong11");
        firstTime.findViewById(R.id.button_register_first_time).performClick();
        // A wrong password here makes a round trip to the server; the screen keeps the first-time
        // form and shows the failure toast.
        waitUntil(() -> shown(firstTime, R.id.signupped_first_time));
        assertEquals(app.getString(R.string.password_failed), ShadowToast.getTextOfLatestToast());
        type(firstTime, R.id.cloud_password_first_time, "secret1");
        firstTime.findViewById(R.id.button_register_first_time).performClick();
        waitUntil(firstTime::isFinishing);
        assertEquals(app.getString(R.string.toast_signined), ShadowToast.getTextOfLatestToast());
        // The right password is stored, and so is the cloud id derived from FIRST.
        assertEquals("secret1", prefs.getCloudPassword());
        assertEquals(CloudIdHelper.toCloudId(FIRST), prefs.getCloudId());
    }

    @Test
    public void linkTheSecondAccountFromAccountInfoWrongPasswordThenRight() throws Exception {
        register(FIRST, "secret1");
        register(SECOND, "secret2");
        link(FIRST, "secret1");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        info.findViewById(R.id.button_change_account).performClick();
        // The change-account button asks for confirmation. Its positive button starts
        // AddCloudUserActivity, which is recorded on the info screen's shadow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(AddCloudUserActivity.class.getName(), next.getComponent().getClassName());

        // The screen is built from that intent and preselects the linked account. Its own check of
        // FIRST must show the password form before SECOND is picked.
        AddCloudUserActivity add = Robolectric.buildActivity(AddCloudUserActivity.class, next).setup().get();
        assertEquals(FIRST, ((Spinner) add.findViewById(R.id.spinner_google_account)).getSelectedItem());
        waitUntil(() -> shown(add, R.id.signupped_first_time));
        pick(add, 2);
        assertTrue(shown(add, R.id.signupped_first_time));
        ((CheckBox) add.findViewById(R.id.checkbox_agreement)).setChecked(true);
        type(add, R.id.cloud_password_first_time, "wrong22");
        add.findViewById(R.id.button_register_first_time).performClick();
        waitUntil(() -> shown(add, R.id.signupped_first_time));
        // A wrong password keeps the screen open and the link on FIRST, and no signed-in toast
        // appears.
        assertFalse(add.isFinishing());
        assertNotEquals(app.getString(R.string.toast_signined), ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST, prefs.getGoogleAccount());

        type(add, R.id.cloud_password_first_time, "secret2");
        add.findViewById(R.id.button_register_first_time).performClick();
        waitUntil(add::isFinishing);
        assertEquals(app.getString(R.string.toast_signined), ShadowToast.getTextOfLatestToast());
        // Only the right password moves the link to SECOND and stores SECOND's password.
        assertEquals(SECOND, prefs.getGoogleAccount());
        assertEquals("secret2", prefs.getCloudPassword());
    }

    @Test
    public void selectCloudUserLinksAnAccountTheServerKnows() throws Exception {
        register(SECOND, "secret2");
        // SECOND is known only to the server. Linking it here sets the cloud account, the cloud id
        // derived from it, and the password.
        SelectCloudUserActivity select = Robolectric.buildActivity(SelectCloudUserActivity.class).setup().get();
        pick(select, 2);
        assertTrue(shown(select, R.id.signupped_first_time));
        ((CheckBox) select.findViewById(R.id.checkbox_agreement)).setChecked(true);
        type(select, R.id.cloud_password_first_time, "secret2");
        select.findViewById(R.id.button_register_first_time).performClick();
        waitUntil(select::isFinishing);
        assertEquals(app.getString(R.string.toast_signined), ShadowToast.getTextOfLatestToast());
        assertEquals(SECOND, prefs.getCloudAccount());
        assertEquals(CloudIdHelper.toCloudId(SECOND), prefs.getCloudId());
        assertEquals("secret2", prefs.getCloudPassword());
    }

    @Test
    public void eachAnswerOfTheCheckAndSignInShowsItsForm() {
        // AddCloudUser: check 200 asks the password, 401/404 offer registration; sign-in 401 asks
        // the password again, 403/404 offer registration, anything else is an error.
        int[][] checks = {{200, R.id.signupped_first_time}, {401, R.id.non_signupped}, {404, R.id.non_signupped}};
        for (int[] check : checks) {
            // Each case builds a new screen and feeds the status code straight to the result
            // handler, so an earlier case's form cannot carry over.
            AddCloudUserActivity add = Robolectric.buildActivity(AddCloudUserActivity.class).setup().get();
            add.onAccountCheckResult(check[0]);
            assertTrue("check " + check[0], shown(add, check[1]));
        }
        int[][] signIns = {{401, R.id.signupped_first_time}, {403, R.id.non_signupped}, {404, R.id.non_signupped}};
        for (int[] signIn : signIns) {
            AddCloudUserActivity add = Robolectric.buildActivity(AddCloudUserActivity.class).setup().get();
            add.onSignInResult(signIn[0]);
            assertTrue("sign-in " + signIn[0], shown(add, signIn[1]));
            assertFalse(add.isFinishing());
            // SelectCloudUserActivity is expected to map the same sign-in codes to the same forms.
            SelectCloudUserActivity select = Robolectric.buildActivity(SelectCloudUserActivity.class).setup().get();
            select.onSignInResult(signIn[0]);
            assertTrue("cloudsync sign-in " + signIn[0], shown(select, signIn[1]));
        }
        AddCloudUserActivity failed = Robolectric.buildActivity(AddCloudUserActivity.class).setup().get();
        // Any other code, 500 here, closes the screen with the generic error toast and leaves no
        // Google account linked.
        failed.onSignInResult(500);
        assertTrue(failed.isFinishing());
        assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getGoogleAccount());
    }

    @Test
    public void noConnectionClosesTheScreensAndKeepsTheStoredPassword() throws Exception {
        // FIRST is linked on the device but was never registered on the server.
        link(FIRST, "secret1");
        // The linked account's registration form came while the server ran; the sign-up then finds it stopped.
        SelectCloudUserActivity select = Robolectric.buildActivity(SelectCloudUserActivity.class).setup().get();
        pick(select, 1);
        assertTrue(shown(select, R.id.non_signupped));
        // Stopping the server after the form is shown makes the next request fail to connect.
        server.stop();
        ((CheckBox) select.findViewById(R.id.checkbox_agreement)).setChecked(true);
        type(select, R.id.cloud_password, "secret2");
        type(select, R.id.cloud_password_verify, "secret2");
        select.findViewById(R.id.button_register).performClick();
        waitUntil(select::isFinishing);
        assertEquals(app.getString(R.string.toast_signup_failed), ShadowToast.getTextOfLatestToast());

        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // AccountInfoActivity closes itself when its check cannot reach the server, and the stored
        // password survives.
        waitUntil(info::isFinishing);
        assertEquals("secret1", prefs.getCloudPassword());

        AddCloudUserActivity add = Robolectric.buildActivity(AddCloudUserActivity.class).setup().get();
        // Picking an account with no server running closes AddCloudUserActivity with the generic
        // error toast. pick still returns because it also waits for finishing.
        pick(add, 2);
        assertTrue(add.isFinishing());
        assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());

        ChangeCloudPasswordActivity change = Robolectric.buildActivity(ChangeCloudPasswordActivity.class).setup().get();
        type(change, R.id.cloud_password_current, "secret1");
        type(change, R.id.cloud_password_change, "secret2");
        type(change, R.id.cloud_password_verify_change, "secret2");
        change.findViewById(R.id.button_register_change).performClick();
        // The change request cannot connect. The screen comes back to the signupped form with the
        // change-failed toast, and the stored password stays "secret1".
        waitUntil(() -> shown(change, R.id.signupped));
        assertEquals(app.getString(R.string.password_change_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", prefs.getCloudPassword());
    }
}
