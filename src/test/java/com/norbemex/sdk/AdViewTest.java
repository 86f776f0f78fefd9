package com.norbemex.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sydalor.momentdiary.keyboard.MomentDiaryInputService;
import com.sydalor.momentdiary.keyboard.MomentDiaryInputServiceTest;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import keyboardserver.KeyboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad strip over the keyboard: committed words go to the ad server (the local stand-in, stubs/keyboardserver).
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private KeyboardServer server;

    @Before
    public void setUp() throws Exception {
        KeyboardSDKTest.resetSdk();
        server = KeyboardSDKTest.startServer();
        // resetSdk runs before the server starts and the user id is set, so each test begins from
        // a fresh SDK.
        KeyboardSDK.sharedInstance(RuntimeEnvironment.getApplication()).setUserId("diary-user");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each character is a key press, and the final SPACE commits the word, which triggers the
     * strip's ad request.
     */
    private static void type(MomentDiaryInputService service, String word) {
        KeyboardView keyboard = MomentDiaryInputServiceTest.keyboard(service);
        for (char key : word.toCharArray()) {
            keyboard.pressKey(String.valueOf(key), 0);
        }
        keyboard.pressKey(Keyboard.SPACE, 0);
    }

    /** What a browser shows for the address. */
    private static String open(String url) throws Exception {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void typedWordsShowTheirAdsAndATapOpensOne() throws Exception {
        // Covers the ad strip end to end. Committed words trigger ad requests to the local
        // KeyboardServer, a shown ad adds a lottery draw, and a tap opens the ad link, which the
        // server counts. The test reads the strip's private requesting flag by reflection to learn
        // when a request has begun and ended. It also advances the main looper clock to get past
        // the strip's pause between requests.
        MomentDiaryInputService service = MomentDiaryInputServiceTest.showKeyboard(MomentDiaryInputServiceTest.editor(),
                new EditorInfo());
        AdView adView = (AdView) service.getWindow().findViewById(R.id.input_view_ad_view);
        TextView shown = (TextView) adView.findViewById(R.id.text_ad_body_text_view);
        // The app styles the strip.
        assertEquals(Color.WHITE, ((ColorDrawable) adView.getBackground()).getColor());

        // The server has no ad for a word of one letter: the request ends and nothing shows.
        type(service, "a");
        // Waiting for the flag to turn true first keeps the next wait from passing before the
        // request has even started.
        KeyboardSDKTest.waitFor(() -> ReflectionHelpers.getField(adView, "requesting"));
        KeyboardSDKTest.waitFor(() -> !(Boolean) ReflectionHelpers.getField(adView, "requesting"));
        assertEquals(View.GONE, adView.findViewById(R.id.text_ad_layout).getVisibility());

        // Each word shows its ad (after the strip's 5 s between requests); each ad is a lottery draw.
        type(service, "day");
        // The shown body ends with a space, so the comparison includes it.
        KeyboardSDKTest.waitFor(() -> shown.getText().toString().equals("dayの広告 "));
        // Moves the main looper's clock forward 5 s, so the strip accepts the next word's request.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        type(service, "night");
        KeyboardSDKTest.waitFor(() -> shown.getText().toString().equals("nightの広告 "));
        assertEquals(View.VISIBLE, adView.findViewById(R.id.text_ad_layout).getVisibility());
        // Only the two shown ads add a draw. The word "a" got no ad and added none.
        assertEquals(2, DatabaseManager.sharedInstance(service).getUserInfo().getLotteryCount());

        // A tap opens the ad's link on the server, which counts the click.
        adView.performClick();
        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("nightの広告", open(intent.getDataString()));
        // The server keys counts by event and word. "a" appears nowhere because no ad was returned
        // or shown for it.
        assertEquals("{\"click night\":1,\"impression day\":1,\"impression night\":1}", open(server.getAdBaseUrl() + "counts"));
    }
}
