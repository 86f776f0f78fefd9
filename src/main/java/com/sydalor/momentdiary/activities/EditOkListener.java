package com.sydalor.momentdiary.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.TagSearchFilter;
import com.sydalor.momentdiary.tag.Tag;
import com.sydalor.momentdiary.tag.TagUtility;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OK of the tag edit dialog: saves the edited copy's icon and new name. The tags are read from the
 * diaries, so a rename also rewrites "#old" to "#new" in every diary carrying the tag (a longer tag
 * such as "#old2" is left alone). A name that is not one tag (empty, or holding a space or a line
 * break) is not taken and the dialog stays open. Renaming to a tag that exists joins the two.
 */
class EditOkListener implements View.OnClickListener {

    private final TagActivity activity;
    private final Tag tag;
    private final EditText edit;
    private final Dialog dialog;

    EditOkListener(TagActivity activity, Tag tag, EditText edit, Dialog dialog) {
        this.activity = activity;
        this.tag = tag;
        this.edit = edit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String name = edit.getText().toString().trim();
        if (name.startsWith("#")) {
            name = name.substring(1);
        }
        if (!TagUtility.TAG_REGEXP.matcher("#" + name).matches()) {
            return;
        }
        String oldName = tag.getName();
        if (!name.equals(oldName)) {
            renameInDiaries(oldName, name);
        }
        tag.setName(name);

        ContentValues values = new ContentValues();
        values.put("name", tag.getName());
        values.put("icon", tag.getIcon());
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(activity).getWritableDatabase();
        // When another row has the name already, it is kept; the old row goes with the next reload.
        db.updateWithOnConflict("tags", values, "_id = ?", new String[]{String.valueOf(tag.getId())},
                SQLiteDatabase.CONFLICT_IGNORE);

        dialog.dismiss();
        // Reloads the tags from the diaries and shows them.
        activity.onResume();
    }

    private static void renameInDiaries(String oldName, String newName) {
        Pattern oldTag = Pattern.compile("#" + Pattern.quote(oldName) + "(?=[ \u3000\n]|$)");
        String replacement = Matcher.quoteReplacement("#" + newName);
        DiaryBizLogic logic = DiaryBizLogic.getInstance();
        for (Diary diary : logic.findDiariesWithoutGrouping(new TagSearchFilter(oldName), DBUtils.Order.NONE, 0)) {
            diary.setTitle(oldTag.matcher(diary.getDiaryTxt()).replaceAll(replacement));
            diary.setUpdated(new Date());
            logic.update(diary);
        }
    }
}
