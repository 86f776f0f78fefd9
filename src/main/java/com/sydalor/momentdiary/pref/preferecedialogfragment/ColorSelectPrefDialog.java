/*
 * Dialog fragment for picking one RGB colour with three seek bars, a preview belt and eighteen
 * preset buttons. onBindDialogView loads the stored colour from Preferences into the bars and
 * wires every control. Any bar change, from the user or from a preset, repaints the belt through
 * update. The colour is written back to Preferences only when the dialog closes with a positive
 * result, so cancelling discards every change made in it.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * Acts as the listener for all three bars, and only onProgressChanged does anything.
 */
public class ColorSelectPrefDialog extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {

    /**
     * Each bar holds one channel of the colour, as split out by Color.red, green and blue.
     */
    private SeekBar bar_R;
    private SeekBar bar_G;
    private SeekBar bar_B;
    private LinearLayout cBelt;
    /**
     * Sized for the eighteen preset buttons c0 to c17 looked up in onBindDialogView.
     */
    private Button[] button_Color = new Button[18];
    private int defaultColor = 0;
    /**
     * Obtained once at construction; getValue and onDialogClosed both go through it.
     */
    private Preferences preferences = Preferences.getInstance();

    /**
     * The key goes under the argument name "key", which PreferenceDialogFragmentCompat reads to
     * find its preference.
     */
    public static ColorSelectPrefDialog newInstance(String key) {
        final ColorSelectPrefDialog fragment = new ColorSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // 各バーを入れ込む
        bar_R = (SeekBar) view.findViewById(R.id.SeekBarRed);
        // Listeners are attached before the bars get their start values, so each setProgress below
        // already calls update. cBelt must be looked up before that point, or update would hit a
        // null.
        bar_R.setOnSeekBarChangeListener(this);
        bar_G = (SeekBar) view.findViewById(R.id.SeekBarGreen);
        bar_G.setOnSeekBarChangeListener(this);
        bar_B = (SeekBar) view.findViewById(R.id.SeekBarBlue);
        bar_B.setOnSeekBarChangeListener(this);
        cBelt = (LinearLayout) view.findViewById(R.id.colorset_belt);

        // getValue reads the preference on each call, and each channel is split out of the packed
        // int; for example, 0xFFFFA500 gives 255, 165 and 0.
        bar_R.setProgress((int) Color.red(getValue()));
        bar_G.setProgress((int) Color.green(getValue()));
        bar_B.setProgress((int) Color.blue(getValue()));

        // ベースカラーの入れ込み
        button_Color[0] = (Button) view.findViewById(R.id.button_c0);
        // Indexes match the button ids, and the listeners below rely on all eighteen slots being
        // filled.
        button_Color[1] = (Button) view.findViewById(R.id.button_c1);
        button_Color[2] = (Button) view.findViewById(R.id.button_c2);
        button_Color[3] = (Button) view.findViewById(R.id.button_c3);
        button_Color[4] = (Button) view.findViewById(R.id.button_c4);
        button_Color[5] = (Button) view.findViewById(R.id.button_c5);
        button_Color[6] = (Button) view.findViewById(R.id.button_c6);
        button_Color[7] = (Button) view.findViewById(R.id.button_c7);
        button_Color[8] = (Button) view.findViewById(R.id.button_c8);
        button_Color[9] = (Button) view.findViewById(R.id.button_c9);
        button_Color[10] = (Button) view.findViewById(R.id.button_c10);
        button_Color[11] = (Button) view.findViewById(R.id.button_c11);
        button_Color[12] = (Button) view.findViewById(R.id.button_c12);
        button_Color[13] = (Button) view.findViewById(R.id.button_c13);
        button_Color[14] = (Button) view.findViewById(R.id.button_c14);
        button_Color[15] = (Button) view.findViewById(R.id.button_c15);
        button_Color[16] = (Button) view.findViewById(R.id.button_c16);
        button_Color[17] = (Button) view.findViewById(R.id.button_c17);

        // White
        button_Color[0].setOnClickListener(clickedView -> {
            // setProgress notifies the listener only when a value changes, so the explicit update
            // call still repaints if the bars already hold this preset.
            bar_R.setProgress(255);
            bar_G.setProgress(255);
            bar_B.setProgress(255);
            update();
        });
        // Red
        button_Color[1].setOnClickListener(clickedView -> {
            bar_R.setProgress(255);
            bar_G.setProgress(0);
            bar_B.setProgress(0);
            update();
        });
        // Crimson
        button_Color[2].setOnClickListener(clickedView -> {
            bar_R.setProgress(220);
            bar_G.setProgress(20);
            bar_B.setProgress(60);
            update();
        });
        // Pink
        button_Color[3].setOnClickListener(clickedView -> {
            bar_R.setProgress(255);
            bar_G.setProgress(192);
            bar_B.setProgress(203);
            update();
        });
        // Deep Pink
        button_Color[4].setOnClickListener(clickedView -> {
            bar_R.setProgress(255);
            bar_G.setProgress(20);
            bar_B.setProgress(147);
            update();
        });
        // Misty Rose
        button_Color[5].setOnClickListener(clickedView -> {
            bar_R.setProgress(255);
            bar_G.setProgress(228);
            bar_B.setProgress(225);
            update();
        });
        // Orange
        button_Color[6].setOnClickListener(clickedView -> {
            bar_R.setProgress(255);
            bar_G.setProgress(165);
            bar_B.setProgress(0);
            update();
        });
        // Yellow
        button_Color[7].setOnClickListener(clickedView -> {
            bar_R.setProgress(255);
            bar_G.setProgress(255);
            bar_B.setProgress(0);
            update();
        });
        // Gold
        button_Color[8].setOnClickListener(clickedView -> {
            bar_R.setProgress(255);
            bar_G.setProgress(215);
            bar_B.setProgress(0);
            update();
        });
        // Chocolate
        button_Color[9].setOnClickListener(clickedView -> {
            bar_R.setProgress(210);
            bar_G.setProgress(105);
            bar_B.setProgress(30);
            update();
        });
        // Sea Green
        button_Color[10].setOnClickListener(clickedView -> {
            bar_R.setProgress(46);
            bar_G.setProgress(139);
            bar_B.setProgress(87);
            update();
        });
        // Green
        button_Color[11].setOnClickListener(clickedView -> {
            bar_R.setProgress(36);
            bar_G.setProgress(237);
            bar_B.setProgress(69);
            update();
        });
        // Blue
        button_Color[12].setOnClickListener(clickedView -> {
            bar_R.setProgress(0);
            bar_G.setProgress(0);
            bar_B.setProgress(255);
            update();
        });
        // Cyan
        button_Color[13].setOnClickListener(clickedView -> {
            bar_R.setProgress(0);
            bar_G.setProgress(255);
            bar_B.setProgress(255);
            update();
        });
        // Purple
        button_Color[14].setOnClickListener(clickedView -> {
            bar_R.setProgress(128);
            bar_G.setProgress(0);
            bar_B.setProgress(128);
            update();
        });
        // Violet
        button_Color[15].setOnClickListener(clickedView -> {
            bar_R.setProgress(238);
            bar_G.setProgress(130);
            bar_B.setProgress(238);
            update();
        });
        // Gray
        button_Color[16].setOnClickListener(clickedView -> {
            bar_R.setProgress(169);
            bar_G.setProgress(169);
            bar_B.setProgress(169);
            update();
        });
        // Black
        button_Color[17].setOnClickListener(clickedView -> {
            bar_R.setProgress(0);
            bar_G.setProgress(0);
            bar_B.setProgress(0);
            update();
        });

        //更新
        update();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Color.rgb fills in full alpha, so bars at 255, 165 and 0 store 0xFFFFA500; any alpha
            // in the previously stored colour is dropped.
            preferences.setColor(Color.rgb(bar_R.getProgress(), bar_G.getProgress(), bar_B.getProgress()));
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Repaints on every change whatever its source, so fromUser is not checked.
        update();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private int getValue() {
        // Read straight from Preferences rather than from the DialogPreference's own stored value.
        return preferences.getColor();
    }

    /**
     * 色の選択ベルトを更新する。
     */
    private void update() {
        cBelt.setBackgroundColor(Color.rgb(bar_R.getProgress(), bar_G.getProgress(), bar_B.getProgress()));
    }

    /**
     * 初期値を適用
     */
    public void setDefault(int i) {
        defaultColor = i;
    }
}
