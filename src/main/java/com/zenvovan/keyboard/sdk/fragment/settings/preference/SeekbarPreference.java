/*
 * A settings preference that shows a stored integer as a seek bar, with a live value label, an
 * optional unit and up to three caption labels. XML attributes supply the maximum, the starting
 * progress, an offset and the texts. The bar itself runs from zero to max minus offset, and each
 * conversion between bar position and stored value adds or subtracts the offset. The persisted
 * value changes only through setValue, which runs on initial load and when the user releases the
 * bar; dragging only updates the label.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvovan.keyboard.sdk.R;

public class SeekbarPreference extends Preference {

    /**
     * Value in the preference's own units, that is the bar position plus offset; it is what gets
     * persisted and shown in the label.
     */
    private int currentValue;
    private int maxValue;
    /**
     * Value that the bar's zero position stands for, e.g. offset 5 with max 20 gives a bar of
     * 0..15 that displays 5..20.
     */
    private int offset;

    private String unitText;
    private String lowText;
    private String middleText;
    private String highText;

    public SeekbarPreference(Context context) {
        super(context);
    }

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @SuppressLint("ResourceType")
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.max,
                        android.R.attr.progress,
                        R.attr.seekbar_offset,
                        R.attr.seekbar_unit,
                        R.attr.seekbar_low_text,
                        R.attr.seekbar_middle_text,
                        R.attr.seekbar_high_text,
                });
        try {
            // Indices follow the order of the attribute array above; offset is read first because
            // currentValue below depends on it, and every missing attribute reads as 0.
            offset = typedArray.getInt(2, 0);
            maxValue = typedArray.getInt(0, 0);
            // The progress attribute is relative to the offset, so progress 3 with offset 5 gives
            // a current value of 8.
            currentValue = typedArray.getInt(1, 0) + offset;
            unitText = typedArray.getString(3);
            lowText = typedArray.getString(4);
            middleText = typedArray.getString(5);
            highText = typedArray.getString(6);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }

        setLayoutResource(R.layout.pref_seekbar);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // android:defaultValue is read as an int, falling back to 0 when it is absent.
        return typedArray.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object object) {
        // On restore the persisted int wins, falling back to the value from the progress
        // attribute; otherwise the default object is used, and the cast throws if it is not an
        // Integer.
        setValue(
                restoreValue
                        ? getPersistedInt(currentValue)
                        : Integer.class.cast(object).intValue());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder viewHolder) {
        super.onBindViewHolder(viewHolder);
        AppCompatTextView seekBarValueTextView = (AppCompatTextView)viewHolder.findViewById(R.id.pref_seekbar_value);

        SeekBar seekBar = (SeekBar)viewHolder.findViewById(R.id.pref_seekbar_seekbar);
        if (seekBar != null) {
            // Converts to bar units: max 20 and offset 5 give a bar max of 15, and a current value
            // of 8 becomes progress 3.
            seekBar.setMax(maxValue - offset);
            seekBar.setProgress(currentValue - offset);
            // The listener gets the value label so it can refresh the label while the user drags.
            seekBar.setOnSeekBarChangeListener(new ProgressChangeListener(seekBarValueTextView));
        }
        if (seekBarValueTextView != null){
            seekBarValueTextView.setText(String.valueOf(currentValue));
        }
        AppCompatTextView unitTextView = (AppCompatTextView)viewHolder.findViewById(R.id.pref_seekbar_unit);
        if (unitTextView != null) {
            // Without a unit attribute the unit view is hidden rather than left showing its layout
            // text.
            if (unitText == null)
                unitTextView.setVisibility(View.GONE);
            else {
                unitTextView.setVisibility(View.VISIBLE);
                unitTextView.setText(unitText);
            }
        }
        setLabelText(lowText, viewHolder, R.id.pref_seekbar_low_text);
        setLabelText(middleText, viewHolder, R.id.pref_seekbar_middle_text);
        setLabelText(highText, viewHolder, R.id.pref_seekbar_high_text);
    }

    private static void setLabelText(String text, PreferenceViewHolder viewHolder, int id) {
        // A null caption leaves that label with whatever text the layout gives it.
        if (text == null) return;
        AppCompatTextView textView = (AppCompatTextView)AppCompatTextView.class.cast(viewHolder.findViewById(id));
        if (textView != null) {
            textView.setText(text);
        }
    }

    void setValue(int value) {
        currentValue = value;
        persistInt(value);
        // Dependents are re-evaluated first, then notifyChanged rebinds the view, which redraws
        // the bar and label from currentValue.
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    private class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {

        private final TextView valueView;

        ProgressChangeListener(TextView valueView) {
            this.valueView = valueView;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (valueView != null) {
                // Only the label follows the drag; nothing is stored until the touch ends.
                valueView.setText(String.valueOf(offset + progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Stores the released position in preference units, e.g. progress 3 with offset 5
            // persists 8.
            setValue(seekBar.getProgress() + offset);
        }
    }

}
