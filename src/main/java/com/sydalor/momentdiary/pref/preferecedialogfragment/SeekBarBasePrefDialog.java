package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalor.momentdiary.R;

/**
 * One seek bar (layout pref_seekbar_dialog) for a number between getMin() and getMax(). The
 * number is shown above the bar while it moves, and OK hands it to saveValue().
 */
public abstract class SeekBarBasePrefDialog extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueText;

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        valueText = (TextView) view.findViewById(R.id.seekbar_dialog_value);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar_dialog_bar);
        // SeekBar counts from 0, so the bar holds the offset from getMin().
        seekBar.setMax(getMax() - getMin());
        seekBar.setOnSeekBarChangeListener(this);
        int value = Math.max(getMin(), Math.min(getMax(), loadValue()));
        seekBar.setProgress(value - getMin());
        valueText.setText(String.valueOf(value));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            saveValue(seekBar.getProgress() + getMin());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress + getMin()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected abstract int getMin();

    protected abstract int getMax();

    protected abstract int loadValue();

    protected abstract void saveValue(int value);
}
