package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.CandidateView;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

/**
 * スタンプ画面の高さ. Below the 40dp tab bar the stamp screen covers the candidate strip (top
 * inset) and the keyboard (bottom inset); the two placeholder views in its layout take those
 * heights.
 */
class StampLayoutHelper {
    private final Context context;
    private KeyboardView keyboardView;
    private CandidateView candidateView;
    private LayoutListener layoutListener;
    private float topInset;
    private float bottomInset;

    StampLayoutHelper(Context context) {
        this.context = context;
        measure();
    }

    float getTopInset() {
        return topInset;
    }

    float getBottomInset() {
        return bottomInset;
    }

    void bind(KeyboardView keyboardView, CandidateView candidateView) {
        this.keyboardView = keyboardView;
        this.candidateView = candidateView;
        applyInsets();
    }

    void setLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * The placeholders are never drawn, so the skin changes nothing here; StampView paints its
     * visible parts itself.
     */
    void applySkin(Skin skin) {
    }

    void reset() {
        measure();
        applyInsets();
    }

    void onConfigChanged(Configuration configuration) {
        reset();
        if (layoutListener != null) {
            layoutListener.onLayoutUpdate();
        }
    }

    /**
     * The keyboard's conversion strip is empty (no conversion), so only the key area counts.
     */
    private void measure() {
        topInset = 0;
        bottomInset = context.getResources().getDimension(R.dimen.input_frame_height);
    }

    private void applyInsets() {
        setHeight(candidateView, Math.round(topInset));
        setHeight(keyboardView, Math.round(bottomInset));
    }

    private static void setHeight(android.view.View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
