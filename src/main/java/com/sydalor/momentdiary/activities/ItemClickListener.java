package com.sydalor.momentdiary.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sydalor.momentdiary.core.SearchResultActivity;
import com.sydalor.momentdiary.tag.Tag;

/**
 * A tap on a tag lists the diaries carrying it, newest first (the tag search of the diary list).
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final TagActivity activity;

    ItemClickListener(TagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tag tag = (Tag) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("keyword", "#" + tag.getName());
        intent.putExtra("order", 1);
        intent.putExtra("is_tag", true);
        activity.startActivity(intent);
    }
}
