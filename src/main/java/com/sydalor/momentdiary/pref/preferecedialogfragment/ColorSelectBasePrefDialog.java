package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.sydalor.momentdiary.R;

/**
 * The colour dialog of ColorSelectPrefDialog (RGB seek bars and 18 presets) for a colour other
 * than the header and footer colour. The bars start from loadColor(), and OK hands the picked
 * opaque colour to saveColor().
 */
public abstract class ColorSelectBasePrefDialog extends ColorSelectPrefDialog {

    private SeekBar barRed;
    private SeekBar barGreen;
    private SeekBar barBlue;

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        barRed = (SeekBar) view.findViewById(R.id.SeekBarRed);
        barGreen = (SeekBar) view.findViewById(R.id.SeekBarGreen);
        barBlue = (SeekBar) view.findViewById(R.id.SeekBarBlue);

        // The bars were set from the header colour by the base class; each change here also
        // repaints the preview belt.
        int color = loadColor();
        barRed.setProgress(Color.red(color));
        barGreen.setProgress(Color.green(color));
        barBlue.setProgress(Color.blue(color));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            saveColor(Color.rgb(barRed.getProgress(), barGreen.getProgress(), barBlue.getProgress()));
        }
    }

    protected abstract int loadColor();

    protected abstract void saveColor(int color);
}
