package com.sydalor.momentdiary.activities;

import android.view.View;
import android.widget.ImageButton;

import com.sydalor.momentdiary.tag.Tag;

/**
 * The icon button of the tag edit dialog: opens the icon choice for the tag being edited.
 */
class IconButtonListener implements View.OnClickListener {

    private final TagActivity activity;
    private final Tag tag;
    private final ImageButton button;

    IconButtonListener(TagActivity activity, Tag tag, ImageButton button) {
        this.activity = activity;
        this.tag = tag;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        TagActivity.showIconDialog(activity, tag, button);
    }
}
