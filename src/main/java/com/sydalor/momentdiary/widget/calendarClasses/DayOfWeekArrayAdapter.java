package com.sydalor.momentdiary.widget.calendarClasses;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.momentdiary.R;

import java.util.Arrays;

/**
 * The seven weekday names above a month grid, Sunday first (R.array.week_array). Sunday is red,
 * Saturday blue, and the other days light or dark by the brightness of the background colour.
 */
public class DayOfWeekArrayAdapter extends ArrayAdapter<String> {

    private int backColor = Color.WHITE;

    public DayOfWeekArrayAdapter(Context context) {
        super(context, 0, Arrays.asList(context.getResources().getStringArray(R.array.week_array)));
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 4, 0, 4);
        }
        textView.setText(getItem(position));

        if (position == 0) {
            textView.setTextColor(Color.RED);
        } else if (position == 6) {
            textView.setTextColor(Color.BLUE);
        } else {
            // The same 0.6 brightness rule as the calendar cells.
            float[] hsv = new float[3];
            Color.colorToHSV(backColor, hsv);
            if (hsv[2] < 0.6) {
                textView.setTextColor(getContext().getResources().getColor(R.color.color_lighter));
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.color_darker));
            }
        }
        return textView;
    }
}
