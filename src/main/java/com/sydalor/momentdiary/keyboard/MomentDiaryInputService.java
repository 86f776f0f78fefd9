/*
 * Keyboard input service on the SDK's KeyboardBaseService that names MomentDiaryVanilla as the
 * activity to launch and styles the suggestion ad view.
 */
package com.sydalor.momentdiary.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.zenvovan.keyboard.sdk.KeyboardBaseService;
import com.norbemex.sdk.AdView;
import com.sydalor.momentdiary.MomentDiaryVanilla;

public class MomentDiaryInputService extends KeyboardBaseService {

    @Override
    @NonNull
    protected Class<? extends Activity> getLaunchActivity() {
        return MomentDiaryVanilla.class;
    }

    @Override
    protected void setupAdView(AdView adView) {
        setAdViewParams(adView);
    }

    /**
     * White background with black text, showing three suggestion items.
     */
    private void setAdViewParams(AdView adView) {
        adView.setBackgroundColor(Color.WHITE);
        adView.setTextColor(Color.BLACK);
        adView.setNumShowSuggestItem(3);
    }

    /**
     * Both bonus dialogs pass showTextDialog a fixed message with the awarded point count
     * inserted.
     */
    @Override
    public void showLoginBonusDialog(int point) {
        showTextDialog("ログインボーナス！\n" + point + "ポイント獲得しました！");
    }

    @Override
    public void showLotteryDialog(int point) {
        showTextDialog("特別ボーナス！\n" + point + "ポイント獲得しました！");
    }
}
