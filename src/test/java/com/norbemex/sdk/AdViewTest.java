package com.norbemex.sdk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sydalor.momentdiary.keyboard.MomentDiaryInputService;
import com.sydalor.momentdiary.keyboard.MomentDiaryInputServiceTest;
import com.zenvovan.keyboard.sdk.InitializeParameter;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The ad strip over the keyboard: a committed word goes to the ad service, whose stand-in has no ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    @Before
    public void setUp() throws Exception {
        KeyboardSDKTest.resetSdk();
    }

    private static AdView typeWord() {
        MomentDiaryInputService service = MomentDiaryInputServiceTest.showKeyboard(MomentDiaryInputServiceTest.editor(),
                new EditorInfo());
        KeyboardView keyboard = service.getKeyboardView();
        keyboard.pressKey("d", 0);
        keyboard.pressKey("a", 0);
        keyboard.pressKey("y", 0);
        keyboard.pressKey(Keyboard.SPACE, 0);
        ShadowLooper.idleMainLooper();
        return (AdView) service.getWindow().findViewById(R.id.input_view_ad_view);
    }

    @Test
    public void committedWordAsksTheAdService() throws Exception {
        KeyboardSDK.sharedInstance(RuntimeEnvironment.getApplication()).initialize(InitializeParameter.newBuilder()
                .adInfo("test-symbol", "test-token").build(), sdk -> { });
        AdView adView = typeWord();
        // The app styles the strip.
        assertEquals(Color.WHITE, ((ColorDrawable) adView.getBackground()).getColor());
        // The word was looked up and the ads asked for; the stand-in answers with none, so nothing shows.
        assertTrue((Boolean) ReflectionHelpers.getField(adView, "requesting"));
        assertEquals(View.GONE, adView.findViewById(R.id.text_ad_layout).getVisibility());
        assertEquals(View.GONE, adView.findViewById(R.id.icon_ad_layout).getVisibility());
    }

    @Test
    public void notSetUpWithoutKeys() {
        // The app's settings give no symbol and token, so the ad service is never set up or asked.
        AdView adView = typeWord();
        assertFalse((Boolean) ReflectionHelpers.getField(adView, "requesting"));
        assertTrue(ShadowLog.getLogsForTag("AdSDK").stream().anyMatch(log -> log.msg.equals("Setup AdManager before use AdView.")));
    }
}
