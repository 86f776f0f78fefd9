/*
 * Shows the diary's keyboard against a local server and checks the reward dialogs in sequence. The
 * first showing earns a login bonus; lottery counts then recorded in the SDK's database are paid
 * out as one special bonus on the next showing. setUp resets the SDK singletons before starting
 * the server and setting the user id, and tearDown stops the server that KeyboardSDKTest started.
 */
package com.zenvovan.keyboard.sdk;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;

import com.sydalor.momentdiary.keyboard.MomentDiaryInputService;
import com.sydalor.momentdiary.keyboard.MomentDiaryInputServiceTest;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;

import keyboardserver.KeyboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rewards: the login bonus and lottery the keyboard asks for when shown.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardBaseServiceTest {

    private KeyboardServer server;
    private KeyboardSDK sdk;

    @Before
    public void setUp() throws Exception {
        KeyboardSDKTest.resetSdk();
        server = KeyboardSDKTest.startServer();
        // Taken after the reset, so it is the instance bound to this test's application and server
        // settings.
        sdk = KeyboardSDK.sharedInstance(RuntimeEnvironment.getApplication());
        sdk.setUserId("diary-user");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null until a dialog has been shown, which is what the first wait polls for.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loginBonusThenLottery() throws Exception {
        MomentDiaryInputService service = MomentDiaryInputServiceTest.showKeyboard(MomentDiaryInputServiceTest.editor(),
                new EditorInfo());
        // The bonus comes from a server answer on another thread, so the looper is run until a
        // dialog appears.
        KeyboardSDKTest.waitFor(() -> dialogText() != null);
        assertEquals("ログインボーナス！\n10ポイント獲得しました！", dialogText());
        assertTrue(sdk.didGetLoginBonus());

        // Ads shown since count as draws; the next showing of the keyboard draws them once.
        DatabaseManager databaseManager = DatabaseManager.sharedInstance(service);
        // Two recorded ads make two draws, which the special bonus pays as 2 points.
        databaseManager.incrementLotteryCount("ad 1");
        databaseManager.incrementLotteryCount("ad 2");
        service.hideWindow();
        // Hiding then showing again is what triggers the lottery check; the wait is for a dialog
        // starting with the special bonus text, since the login one is still the latest until
        // then.
        service.showWindow(true);
        KeyboardSDKTest.waitFor(() -> dialogText().startsWith("特別"));
        assertEquals("特別ボーナス！\n2ポイント獲得しました！", dialogText());
        // After the draw the count is reset and the lottery flag cleared.
        assertEquals(0, databaseManager.getUserInfo().getLotteryCount());
        assertFalse(databaseManager.getUserInfo().isLotteryTime());
    }
}
