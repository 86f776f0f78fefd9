package com.sydalor.momentdiary.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection in the tag list. Nothing reads the selected row (keys are swallowed by the screen),
 * so it is not kept.
 */
class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final TagActivity activity;

    ItemSelectedListener(TagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
