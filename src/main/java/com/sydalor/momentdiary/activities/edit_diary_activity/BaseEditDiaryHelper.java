/*
 * Builds the dialogs and listeners for the diary edit screen as static factories that call back
 * into a BaseEditDiaryView. The list dialogs map a tapped index to one add-media action on the
 * view. The date and time pickers start from a Calendar; when a value is set, their listener
 * rebuilds a full date-time string, passes it to the view's updateCalendar, updates the diary date
 * and then refreshes the matching button. Every dialog made here except the tag dialog gets the
 * same dismiss listener, which turns view clicks back on when it closes. Two TextWatcher classes
 * keep a counter TextView in step with an EditText's length.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.utils.TagFilter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日記編集画面で使うダイアログやリスナーを生成する処理群.
 */
public class BaseEditDiaryHelper {

    /**
     * Item order matters: index 0 is the camera and index 1 is a file.
     */
    public static AlertDialog createChoosePictureSourceDialog(Context context, final BaseEditDiaryView baseEditDiaryView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.activities_and_core_context_menu_a3);
        Resources res = context.getResources();
        final CharSequence[] actions = {res.getString(R.string.activities_and_core_context_menu_a1),
                res.getString(R.string.activities_and_core_context_menu_a2)};
        // which is the position of the tapped label in actions. The switch has no default, so any
        // other index does nothing.
        builder.setItems(actions, (dialog, which) -> {
            switch (which) {
                case 0:
                    baseEditDiaryView.addPictureFromCamera();
                    break;
                case 1:
                    baseEditDiaryView.addPictFromFile();
                    break;
            }
        });
        // Tapping a list item also dismisses an AlertDialog, so the dismiss listener runs after
        // the chosen action has been started.
        AlertDialog dialog = builder.create();
        // Every dialog here shares this listener, which turns view clicks back on when the dialog
        // closes, whatever button was used.
        dialog.setOnDismissListener(getOnDismissListener(baseEditDiaryView));
        return dialog;
    }

    /**
     * Item order matters: 0 photo from the camera, 1 photo from a file, 2 video from the camera,
     * 3 video from a file.
     */
    public static AlertDialog createAddMediaDialog(Context context, final BaseEditDiaryView baseEditDiaryView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.activities_and_core_context_menu_a3);
        Resources res = context.getResources();
        final CharSequence[] actions = {res.getString(R.string.activities_and_core_context_menu_a1),
                res.getString(R.string.activities_and_core_context_menu_a2),
                res.getString(R.string.base_edit_activity_dialog_item_record_video),
                res.getString(R.string.base_edit_activity_dialog_item_pick_video)};
        // Same mapping as the picture-source dialog for indices 0 and 1. Indices 2 and 3 add the
        // video actions, so the labels array and these cases must change together.
        builder.setItems(actions, (dialog, which) -> {
            switch (which) {
                case 0:
                    baseEditDiaryView.addPictureFromCamera();
                    break;
                case 1:
                    baseEditDiaryView.addPictFromFile();
                    break;
                case 2:
                    baseEditDiaryView.addMovieFromCamera();
                    break;
                case 3:
                    baseEditDiaryView.addMovieFromFile();
                    break;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(getOnDismissListener(baseEditDiaryView));
        return dialog;
    }

    public static AlertDialog createTagDialog(Context context, final BaseEditDiaryView baseEditDiaryView) {
        AlertDialog.Builder tagDialogBuilder = new AlertDialog.Builder(context);
        tagDialogBuilder.setTitle(R.string.activities_title_tag_dialog);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent because setView places it in the dialog's own
        // container.
        View dialogView = inflater.inflate(R.layout.tag_ac_dialog, null);
        final AutoCompleteTextView textView = (AutoCompleteTextView)dialogView.findViewById(R.id.auto_complete);
        InputFilter[] filters = new InputFilter[1];
        // Typed tags pass through TagFilter before they reach the text.
        filters[0] = new TagFilter();
        textView.setFilters(filters);

        // The field itself is passed to the view, so whatever updateTags sets on it is in place
        // before the dialog is created.
        baseEditDiaryView.updateTags(textView);

        // タグ入力ダイアログにて OKボタンを設定
        tagDialogBuilder.setPositiveButton(android.R.string.ok,
            (dialog, which) -> {
                // The text is read only when OK is pressed, after TagFilter has already acted on
                // each edit, so tag holds the filtered input.
                String tag = textView.getText().toString();

                // An empty tag is dropped. Only a non-empty tag is saved to the database and then
                // added to the diary.
                if (tag.isEmpty()) {
                    dialog.dismiss();
                } else {
                    // The tag is written to the database before it is appended to the diary.
                    baseEditDiaryView.updateAddedTagToDatabase(tag);
                    baseEditDiaryView.appendTagToDiary(tag);
                    dialog.dismiss();
                }
            });

        // Cancelボタンを設定
        tagDialogBuilder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> dialog.dismiss());

        tagDialogBuilder.setView(dialogView);
        // No dismiss listener is set here, so closing the tag dialog does not change whether view
        // clicks are enabled.
        return tagDialogBuilder.create();
    }

    public static String getFormattedDateString(int year, int month, int day, int hour, int min, int second) {
        // month is zero-based, as Calendar expects. Fields not set here, such as milliseconds,
        // keep the current time's values.
        Calendar cal = GregorianCalendar.getInstance();
        // GregorianCalendar is lenient by default, so out-of-range values roll over. For example,
        // day 32 of month 0 becomes day 1 of month 1.
        cal.set(year, month, day, hour, min, second);
        // The result uses DateUtils' diary date-time format, which is the string form both picker
        // listeners below pass to updateCalendar.
        DateFormat sdf = DateUtils.getDateTimeForDiaryDate();
        return sdf.format(cal.getTime());
    }

    public static DialogInterface.OnDismissListener getOnDismissListener(final BaseEditDiaryView editDiaryView) {
        // Each call returns a new listener. It fires on every kind of dismiss, including the back
        // key, and does nothing but enable view clicks.
        return dialog -> editDiaryView.setEnableViewClick(true);
    }

    public static DatePickerDialog.OnDateSetListener getDateSetListener(final BaseEditDiaryView baseEditDiaryView, final Calendar cal) {
        // cal is read when the user picks a date, not when the listener is made, so it reflects
        // any changes made to it in between.
        return (view, year, month, day) -> {
            // Only the date changes; hour, minute and second come from cal.
            String dateStr = getFormattedDateString(year, month, day, cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            // The view's calendar is set from the new string first. Only then is the diary date
            // updated and the date button refreshed.
            baseEditDiaryView.updateCalendar(dateStr);
            baseEditDiaryView.updateDiaryDateByNewCalendar();
            // 表示を更新します。
            baseEditDiaryView.updateDateButton();
        };
    }

    public static TimePickerDialog.OnTimeSetListener getTimeSetListener(final BaseEditDiaryView baseEditDiaryView, final Calendar cal) {
        return (view, hour, minute) -> {
            // 日付と秒はカレンダー変数の値を使う。
            String dateStr = getFormattedDateString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), hour, minute, cal.get(Calendar.SECOND));
            // Same three-step update as the date listener, but it ends by refreshing the time
            // button.
            baseEditDiaryView.updateCalendar(dateStr);
            baseEditDiaryView.updateDiaryDateByNewCalendar();
            // 表示を更新します。
            baseEditDiaryView.updateTimeButton();
        };
    }

    public static DatePickerDialog getDatePickerDialog(Context context, BaseEditDiaryView baseEditDiaryView, Calendar cal) {
        // The picker opens on cal's current date. The month is passed zero-based, as both Calendar
        // and DatePickerDialog use it.
        DatePickerDialog dialogDate = new DatePickerDialog(context,
                getDateSetListener(baseEditDiaryView, cal), cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialogDate.setOnDismissListener(getOnDismissListener(baseEditDiaryView));
        return dialogDate;
    }

    public static TimePickerDialog getTimePickerDialog(Context context, BaseEditDiaryView baseEditDiaryView, Calendar cal) {
        // The final true makes the picker use 24-hour time, which matches HOUR_OF_DAY as its
        // starting hour.
        TimePickerDialog dialogTime = new TimePickerDialog(context,
                getTimeSetListener(baseEditDiaryView, cal), cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE), true);
        dialogTime.setOnDismissListener(getOnDismissListener(baseEditDiaryView));
        return dialogTime;
    }

    public static AlertDialog createConfirmDeleteDialog(Context context, final BaseEditDiaryView baseEditDiaryView) {
        AlertDialog.Builder deleteDiaryDialogBuilder = new AlertDialog.Builder(context);
        deleteDiaryDialogBuilder.setTitle(R.string.activities_alert_msg_delete_diary);

        // Only Yes reaches the view's delete handler. Either button also dismisses the dialog, so
        // clicks are enabled again either way.
        deleteDiaryDialogBuilder.setPositiveButton(android.R.string.yes,
                (dialog, which) -> baseEditDiaryView.onBaseEditDiaryConfirmDelete());

        // "No" does nothing by itself; the dismiss listener still re-enables clicks.
        deleteDiaryDialogBuilder.setNegativeButton(android.R.string.no,
                (dialog, which) -> {/* do nothing */});
        final AlertDialog confirmDeleteDialog = deleteDiaryDialogBuilder.create();
        confirmDeleteDialog.setOnDismissListener(getOnDismissListener(baseEditDiaryView));
        return confirmDeleteDialog;
    }

    /**
     * テキストの残り文字数 (140 文字まで) を表示するためのクラス.
     */
    public static class UITextWatcher implements TextWatcher {
        /**
         * target is the field being measured and limit is the label that shows the result. Both
         * are fixed in the constructor.
         */
        EditText target;
        TextView limit;

        public UITextWatcher(EditText target, TextView limit) {
            this.target = target;
            this.limit = limit;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows how many of 140 characters remain. Past 1139 characters the value would drop
            // below -999, so it is fixed at "-999". Example: 150 characters shows "-10 ".
            if (target.getText().length() > 1139) {
                limit.setText("-999 ");
            } else {
                // length() counts UTF-16 units, so a character outside the basic plane uses up two
                // of the 140. The trailing space is part of the displayed text.
                limit.setText((140 - target.getText().toString().length()) + " ");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * テキストの文字数 (999 まで) を表示するためのクラス.
     */
    public static class UITextCounter implements TextWatcher {
        EditText target;
        TextView limit;

        public UITextCounter(EditText target, TextView limit) {
            this.target = target;
            this.limit = limit;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Read from the EditText itself rather than from s, so the count is the field's whole
            // current length in UTF-16 units.
            int l = target.getText().length();
            // Counts above 999 are shown as 999.
            if (l > 999) {
                limit.setText("999 ");
            } else {
                limit.setText(l + " ");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
