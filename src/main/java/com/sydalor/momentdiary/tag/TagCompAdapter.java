package com.sydalor.momentdiary.tag;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Completion list of tag names for the editor's tag field.
 */
public class TagCompAdapter extends ArrayAdapter<String> {

    public TagCompAdapter(Context context, int textViewResourceId, String[] tagNames) {
        super(context, textViewResourceId, tagNames);
    }
}
