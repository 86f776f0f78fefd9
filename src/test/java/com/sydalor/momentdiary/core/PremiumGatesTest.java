/*
 * Checks, through Robolectric screens, that each premium gate shows its unpaid branch when no
 * store is set and its premium branch once a store reports the subscription as owned. Every case
 * sets the store with askTheStore, which runs billing setup and the inventory query and then
 * drains the main looper. Only screens built after that call are checked against the new state, so
 * each case builds a fresh activity. The After method clears the store so a paid state does not
 * carry into the next test. The cloud case also starts a local BackupServer and points the cloud
 * client at it through default shared preferences.
 */
package com.sydalor.momentdiary.core;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.accounts.PremiumScreensTest;
import com.sydalor.momentdiary.billing.BillingCallback;
import com.sydalor.momentdiary.billing.util.BillingUtility;
import com.sydalor.momentdiary.cloud.AccountInfoActivity;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudbackup.CloudBackupActivity;
import com.sydalor.momentdiary.cloudsync.CloudSyncRequests;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import backupserver.BackupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the code asks for premium: with the billing stand-in every gate shows the unpaid branch; a
 * store that sold the subscription (tests only) shows the premium one.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumGatesTest {

    /**
     * Robolectric's application, used to read string resources and the next activity it recorded
     * as started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the candy-button dismiss flag, which the first test turns on and then off again.
     */
    private final Preferences pref = Preferences.getInstance();

    @After
    public void unpaid() {
        // Sets the same null that askTheStore(null) uses, so every test begins on the unpaid
        // branch.
        InAppBilling.set(null);
    }

    /** What the screens with billing do when they open: ask the store what is owned. */
    private static void askTheStore(InAppBilling store) {
        InAppBilling.set(store);
        // Setup and query use the injected BillingUtility and BillingCallback beans, so the owned
        // state they record is the one the screens built afterwards are expected to read.
        Injection.getBean(BillingUtility.class).startSetupAndQueryInventoryAsync(Injection.getBean(BillingCallback.class));
        // Runs the work posted to the main looper, so the asynchronous query has answered before
        // the caller builds its next screen.
        ShadowLooper.idleMainLooper();
    }

    private static boolean shown(android.app.Activity activity, int id) {
        // Reads only the view's own visibility flag, not its parents'. An id absent from the
        // layout throws NullPointerException rather than returning false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void candyButtonReplacesTheShopOnlyForUnpaidUsersWhoKeepIt() {
        // Unpaid with the flag at its default: the candy button takes the shop button's place.
        askTheStore(null);
        DiaryListActivity unpaid = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        assertTrue(shown(unpaid, R.id.candyBtn));
        assertFalse(shown(unpaid, R.id.shopBtn));

        // With the flag set, the shop button comes back even without paying.
        pref.setIsCancelCandyButton(true);
        DiaryListActivity dismissed = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        assertFalse(shown(dismissed, R.id.candyBtn));
        assertTrue(shown(dismissed, R.id.shopBtn));

        // The flag is cleared first, so in the paid case only the purchase can account for the
        // shop button.
        pref.setIsCancelCandyButton(false);
        askTheStore(new PremiumScreensTest.PaidStore());
        DiaryListActivity paid = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        assertFalse(shown(paid, R.id.candyBtn));
        assertTrue(shown(paid, R.id.shopBtn));
    }

    private AlertDialog tapDiaryWithMissingPicture() {
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // Builds row 0 straight from the adapter and clicks it without a layout pass. The caller
        // inserts a single diary, so row 0 is that diary.
        listView.getAdapter().getView(0, null, listView).performClick();
        // Returns whichever alert was shown last, so it is only meaningful right after a tap that
        // opens one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aMissingPictureOffersSyncAllOnlyToPremiumUsers() {
        Diary diary = new Diary();
        // A PICTURE diary with a jpg extension, but no file is saved under its backup id, so its
        // picture is missing when tapped.
        diary.setBackupId("missing-picture");
        diary.setGroupId("missing-picture");
        diary.setCategory(Diary.Category.PICTURE);
        diary.setExt("jpg");
        diary.setDate("2024-05-01 12:00:00");
        diary.setUtc(new Date());
        diary.setCreated(new Date());
        diary.setUpdated(new Date());
        DiaryBizLogic.getInstance().insert(diary);
        // The login happens once, before both taps, so only the store differs between the unpaid
        // and paid dialogs.
        Injection.getBean(AccountBlzLogic.class).login("alice", "secret1");

        askTheStore(null);
        AlertDialog unpaid = tapDiaryWithMissingPicture();
        assertEquals(app.getString(R.string.core_title_cloudbackup_no_image), shadowOf(unpaid).getTitle().toString());

        askTheStore(new PremiumScreensTest.PaidStore());
        AlertDialog paid = tapDiaryWithMissingPicture();
        assertEquals(app.getString(R.string.core_title_all_sync), shadowOf(paid).getTitle().toString());
        // The positive button of the premium dialog is expected to open CloudBackupActivity with
        // allSync true. Idling lets the click's posted work start that activity.
        paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudBackupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("allSync", false));
    }

    @Test
    public void cloudScreensShowTheirPremiumPartsOnlyWhenPaid() throws Exception {
        BackupServer server = new BackupServer();
        // Port 0 lets the server bind any free port, which getPort reads back to build the URL.
        server.start(0);
        try {
            // commit writes synchronously, so the URL is stored before the sign-up request below
            // reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(CloudApiClient.KEY_SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
            // The sign-up against the local server must answer HTTP 200. Login and the stored
            // cloud credentials then give the cloud screens an account to show.
            assertEquals(200, CloudSyncRequests.signUp("alice@example.com", "alice", "secret1"));
            Injection.getBean(AccountBlzLogic.class).login("alice", "secret1");
            AppPreferences.getInstance(app).setGoogleAccount("alice@example.com");
            AppPreferences.getInstance(app).setCloudPassword("secret1");

            askTheStore(null);
            CloudBackupActivity backup = Robolectric.buildActivity(CloudBackupActivity.class).setup().get();
            // Unpaid: the all-sync checkbox and the not-premium layout show, and the premium label
            // stays hidden.
            assertTrue(shown(backup, R.id.allSyncCheckBox));
            assertTrue(shown(backup, R.id.layout_not_premium));
            assertFalse(shown(backup, R.id.premiumUserTxt));

            askTheStore(new PremiumScreensTest.PaidStore());
            // Paid: the premium label and the cancel button show, and both unpaid views hide.
            CloudBackupActivity premium = Robolectric.buildActivity(CloudBackupActivity.class).setup().get();
            assertTrue(shown(premium, R.id.premiumUserTxt));
            assertTrue(shown(premium, R.id.cancel_premium_btn));
            assertFalse(shown(premium, R.id.layout_not_premium));
            assertFalse(shown(premium, R.id.allSyncCheckBox));

            AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
            // The expiry text only appears after background work. The loop polls up to 1000 times,
            // idling and sleeping 10 ms each round, which is about ten seconds before the
            // assertion below fails.
            for (int i = 0; i < 1000 && !shown(info, R.id.textview_paid_expire); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(app.getString(R.string.summary_contracting),
                    ((TextView) info.findViewById(R.id.textview_paid_expire)).getText().toString());
            // A user who is already contracting sees the contract button, but it is disabled.
            Button contract = info.findViewById(R.id.button_contract);
            assertTrue(shown(info, R.id.button_contract));
            assertFalse(contract.isEnabled());
        } finally {
            // Runs even when an assertion fails, so the server's port and thread do not outlive
            // the test.
            server.stop();
        }
    }
}
