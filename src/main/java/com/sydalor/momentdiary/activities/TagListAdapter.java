/*
 * Turns a list of Tag objects into list rows, one tag_list_item layout per row.
 */
package com.sydalor.momentdiary.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.tag.Tag;

import java.util.List;

/**
 * Rows of the tag list: the tag's icon and its name.
 */
class TagListAdapter extends ArrayAdapter<Tag> {

    TagListAdapter(Context context, List<Tag> tags) {
        super(context, R.layout.tag_list_item, tags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is, and only its icon and name are overwritten. Any other
        // per-tag value shown in a row must also be set on each call.
        if (view == null) {
            // attachToRoot is false because the list attaches the returned row itself.
            view = LayoutInflater.from(getContext()).inflate(R.layout.tag_list_item, parent, false);
        }
        Tag tag = getItem(position);
        ((ImageView) view.findViewById(R.id.tag_list_icon)).setImageResource(tag.getIconResId());
        ((TextView) view.findViewById(R.id.tag_list_name)).setText(tag.getName());
        return view;
    }
}
