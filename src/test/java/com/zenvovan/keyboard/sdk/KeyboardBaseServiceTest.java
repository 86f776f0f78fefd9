package com.zenvovan.keyboard.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;

import com.sydalor.momentdiary.keyboard.MomentDiaryInputService;
import com.sydalor.momentdiary.keyboard.MomentDiaryInputServiceTest;
import com.zenvovan.keyboard.sdk.callback.MovieRewardGetPointCallback;
import com.zenvovan.keyboard.sdk.callback.MovieRewardPlayCallback;
import com.zenvovan.keyboard.sdk.config.MovieRewardPlayFailureReason;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import keyboardserver.KeyboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rewards: the login bonus and lottery the keyboard asks for when shown, and movie rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardBaseServiceTest {

    private KeyboardServer server;
    private KeyboardSDK sdk;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        KeyboardSDKTest.resetSdk();
        server = KeyboardSDKTest.startServer();
        sdk = KeyboardSDK.sharedInstance(RuntimeEnvironment.getApplication());
        sdk.setUserId("diary-user");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loginBonusThenLottery() throws Exception {
        MomentDiaryInputService service = MomentDiaryInputServiceTest.showKeyboard(MomentDiaryInputServiceTest.editor(),
                new EditorInfo());
        KeyboardSDKTest.waitFor(() -> dialogText() != null);
        assertEquals("ログインボーナス！\n10ポイント獲得しました！", dialogText());
        assertTrue(sdk.didGetLoginBonus());

        // Ads shown since count as draws; the next showing of the keyboard draws them once.
        DatabaseManager databaseManager = DatabaseManager.sharedInstance(service);
        databaseManager.incrementLotteryCount("ad 1");
        databaseManager.incrementLotteryCount("ad 2");
        service.hideWindow();
        service.showWindow(true);
        KeyboardSDKTest.waitFor(() -> dialogText().startsWith("特別"));
        assertEquals("特別ボーナス！\n2ポイント獲得しました！", dialogText());
        assertEquals(0, databaseManager.getUserInfo().getLotteryCount());
        assertFalse(databaseManager.getUserInfo().isLotteryTime());
    }

    @Test
    public void movieRewardsHaveNoAds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MovieRewardPlayCallback play = new MovieRewardPlayCallback() {
            @Override public void onFinishPlay() { results.add("finished"); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onFailure(MovieRewardPlayFailureReason reason) { results.add(reason.name()); }
        };
        // The app's settings name no ad network.
        sdk.showMovieReward(play);
        // With both networks named, their stand-ins never have an ad to show.
        sdk.initialize(InitializeParameter.newBuilder().adInfo("test-symbol", "test-token").mediaId("test-media")
                .sdkKey("test-key").build(), s -> { });
        sdk.setupMovieReward(activity, canShow -> results.add("can show " + canShow));
        ShadowLooper.idleMainLooper();
        assertFalse(sdk.isReadyMovieReward());
        sdk.showMovieReward(play);
        // The server still counts points for plays, up to three a day.
        MovieRewardGetPointCallback points = new MovieRewardGetPointCallback() {
            @Override public void onLimitPlay() { results.add("limit"); }
            @Override public void onSuccess(int totalPoint) { results.add("points " + totalPoint); }
            @Override public void onFailure() { results.add("failure"); }
        };
        for (int i = 0; i < 4; i++) {
            sdk.getMovieRewardPoint(points);
            int expected = results.size() + 1;
            KeyboardSDKTest.waitFor(() -> results.size() == expected);
        }
        assertEquals("[NOT_INIT_SDK, EMPTY_ADS, points 5, points 5, points 5, limit]", results.toString());
    }
}
