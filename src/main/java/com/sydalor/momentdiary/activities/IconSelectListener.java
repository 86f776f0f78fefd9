package com.sydalor.momentdiary.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.tag.Tag;

/**
 * One of the six icons of the tag icon dialog: the tag being edited takes it, the edit dialog's
 * icon button shows it, and the icon dialog closes. It is saved with the edit dialog's OK.
 */
class IconSelectListener implements View.OnClickListener {

    private final TagActivity activity;
    private final Tag tag;
    private final ImageButton button;
    private final Dialog dialog;

    IconSelectListener(TagActivity activity, Tag tag, ImageButton button, Dialog dialog) {
        this.activity = activity;
        this.tag = tag;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String icon;
        switch (view.getId()) {
        case R.id.btn_tag_book:
            icon = "book";
            break;
        case R.id.btn_tag_carrot:
            icon = "carrot";
            break;
        case R.id.btn_tag_heart:
            icon = "heart";
            break;
        case R.id.btn_tag_steak:
            icon = "steak";
            break;
        case R.id.btn_tag_suitcase:
            icon = "suitcase";
            break;
        default:
            icon = "default";
            break;
        }
        tag.setIcon(icon);
        button.setImageResource(tag.getIconResId());
        dialog.dismiss();
    }
}
