/*
 * Lets the user enter a keyword and a from/to date-time range for diary search, then opens the
 * result screen with them. onCreate sets calendarFrom to midnight of the oldest diary date, or to
 * DateUtils.getMinDate when none is returned, and sets calendarTo to 23:59:59 today, showing both
 * on four buttons. Every click goes through onClick, either to a picker dialog whose listener
 * writes back into the shared calendars and button labels, or to a today shortcut. Running the
 * search compares the button labels to choose an order, and search puts the keyword, both bounds
 * and the order into an Intent, starts SearchResultActivity and finishes this activity.
 */
package com.sydalor.momentdiary.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SearchResultActivity;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.utils.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class SearchDialog extends Activity implements View.OnClickListener {
    /**
     * Lower bound of the range, shared by onCreate, the from-date and from-time listeners,
     * setTodayFrom and search; its time starts at 00:00:00.
     */
    private Calendar calendarFrom;
    /**
     * Upper bound of the range, shared the same way on the "to" side; its seconds start at 59, so
     * the chosen minute is fully included.
     */
    private Calendar calendarTo;

    /**
     * Free-text keyword that is passed unchanged as the "keyword" extra.
     */
    private EditText keyword;
    private Button buttonFromDate;
    private Button buttonFromTime;
    private Button buttonToDate;
    private Button buttonToTime;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        calendarFrom = new GregorianCalendar();
        calendarTo = new GregorianCalendar();

        keyword = (EditText) findViewById(R.id.search_keyword);
        buttonFromDate = (Button) findViewById(R.id.button_search_from_date);
        buttonFromTime = (Button) findViewById(R.id.button_search_from_time);
        buttonToDate = (Button) findViewById(R.id.button_search_to_date);
        buttonToTime = (Button) findViewById(R.id.button_search_to_time);

        // The oldest diary date comes back as a string and is parsed with the diary date-time
        // format, so both must agree for the parse to succeed.
        DiaryBizLogic db = DiaryBizLogic.getInstance();
        String oldestDiaryDate = db.findOldestDiaryDate();
        DateFormat sdf = DateUtils.getDateTimeForDiaryDate();
        // When no oldest date is returned, the range starts at DateUtils.getMinDate() instead.
        if (oldestDiaryDate == null) {
            calendarFrom.setTime(DateUtils.getMinDate());
        } else {
            try {
                Date oldestDate = sdf.parse(oldestDiaryDate);
                calendarFrom.setTime(oldestDate);
            } catch (ParseException e) {
                Log.e(e);
            }
        }
        // Zeroing hour, minute and second makes the range start at the first second of that day,
        // matching the 00:00 label set below.
        calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
        calendarFrom.set(Calendar.MINUTE, 0);
        calendarFrom.set(Calendar.SECOND, 0);

        // 日付、時刻で日記を検索する のfromの初期化
        buttonFromDate.setText(DateUtils.formatToLocalyyyyMMdd(calendarFrom));
        buttonFromTime.setText(DateUtils.formatToHHmm(0, 0));

        // 今日をcalendarToの日付にセットする
        Calendar calendarNow = new GregorianCalendar();
        // The six-argument set replaces year through second at once, so 23:59:59 today makes the
        // whole current day part of the range.
        calendarTo.set(calendarNow.get(Calendar.YEAR),
                calendarNow.get(Calendar.MONTH),
                calendarNow.get(Calendar.DATE),
                23, 59, 59);

        // 日付、時刻で日記を検索する のtoの初期化
        buttonToDate.setText(DateUtils.formatToLocalyyyyMMdd(calendarTo));
        // The label shows only hours and minutes, while the calendar holds 59 seconds.
        buttonToTime.setText(DateUtils.formatToHHmm(23, 59));

        // All eight buttons share the single onClick dispatcher of this activity.
        buttonFromDate.setOnClickListener(this);
        buttonFromTime.setOnClickListener(this);
        buttonToDate.setOnClickListener(this);
        buttonToTime.setOnClickListener(this);

        findViewById(R.id.button_search_exec).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.search_from_today).setOnClickListener(this);
        findViewById(R.id.search_to_today).setOnClickListener(this);

    }

    /**
     * 日付指定が不正なときのエラーダイアログを作成する
     * @param context
     * @return
     */
    protected AlertDialog createDateErrorDialog(final Context context) {
        // alert
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The dialog has only a title, and its OK button's listener does nothing, so a tap simply
        // dismisses it.
        builder.setTitle(R.string.export_and_search_dialog_error_msg_date);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });

        return builder.create();
    }

    /**
     * 日付を選んだときに呼ばれるlistener
     *
     * @param buttonFromDate
     * @return OnDateSetListener
     */
    private DatePickerDialog.OnDateSetListener getListenterFromDate(final Button buttonFromDate) {
        // Only the date fields change, so an hour and minute chosen earlier survive a new date.
        // The month is zero-based, as DatePicker delivers it and Calendar expects it.
        return new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(final DatePicker view, final int year,
                                  final int month, final int dayOfMonth) {
                calendarFrom.set(year, month, dayOfMonth);
                buttonFromDate.setText(DateUtils.formatToLocalyyyyMMdd(year, month, dayOfMonth));
            }
        };
    }

    /**
     * 日付を選んだときに呼ばれるlistener
     *
     * @param buttonToDate
     * @return OnDateSetListener
     */
    private DatePickerDialog.OnDateSetListener getListenerToDate(final Button buttonToDate) {
        // Same as the "from" listener, but it writes into calendarTo, keeping its time of day.
        return new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(final DatePicker view, final int year,
                                  final int month, final int dayOfMonth) {
                calendarTo.set(year, month, dayOfMonth);
                buttonToDate.setText(DateUtils.formatToLocalyyyyMMdd(year, month, dayOfMonth));
            }
        };
    }

    /**
     * 時刻を選んだときに呼ばれるリスナ
     *
     * @param buttonFromTime
     * @return OnTimeSetListener
     */
    private TimePickerDialog.OnTimeSetListener getListenerFromTime(final Button buttonFromTime) {
        // Only hour and minute change, and the seconds stay at 0 from onCreate or setTodayFrom, so
        // choosing 09:30 gives 09:30:00.
        return new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(final TimePicker view, final int hourOfDay,
                                  final int minute) {
                calendarFrom.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendarFrom.set(Calendar.MINUTE, minute);
                buttonFromTime.setText(DateUtils.formatToHHmm(hourOfDay,
                        minute));
            }
        };
    }

    /**
     * 時刻を選んだときに呼ばれるリスナ
     *
     * @param buttonToTime
     * @return OnTimeSetListener
     */
    private TimePickerDialog.OnTimeSetListener getListnerToTime(final Button buttonToTime) {
        // Seconds stay at 59 from onCreate or setTodayTo, so choosing 15:30 gives 15:30:59.
        return new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(final TimePicker view, final int hourOfDay,
                                  final int minute) {
                calendarTo.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendarTo.set(Calendar.MINUTE, minute);
                buttonToTime.setText(DateUtils.formatToHHmm(hourOfDay, minute));
            }
        };
    }

    /**
     * 日記の作成日の起点をボタンで設定するためのDateDialogを表示する
     */
    private void setFromDate() {
        // The picker opens on calendarFrom's current date, so a repeated edit starts from the
        // previous choice.
        DatePickerDialog dialogFromDate = new DatePickerDialog(this, getListenterFromDate(buttonFromDate),
                calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DATE));
        dialogFromDate.show();
    }

    /**
     * 日記の作成日の起点時刻をボタンで設定するためのTimeDialogを表示する
     */
    private void setFromTime() {
        // The final true selects 24-hour mode, matching the HH:mm labels.
        TimePickerDialog dialogFromTime = new TimePickerDialog(this,
                getListenerFromTime(buttonFromTime),
                calendarFrom.get(Calendar.HOUR_OF_DAY),
                calendarFrom.get(Calendar.MINUTE), true);

        dialogFromTime.show();
    }

    /**
     * 日記の作成時間の終点をボタンで設定するためのDateDialogを表示する
     */
    private void setToDate() {
        // The picker opens on calendarTo's current date.
        DatePickerDialog dialogToDate = new DatePickerDialog(this, getListenerToDate(buttonToDate),
                calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DATE));
        dialogToDate.show();
    }

    /**
     * 日記の作成時間の終点時刻をボタンで設定するためのTimeDialogを表示する
     */
    private void setToTime() {
        // The picker opens on calendarTo's hour and minute in 24-hour mode.
        TimePickerDialog dialogToTime = new TimePickerDialog(this,
                getListnerToTime(buttonToTime),
                calendarTo.get(Calendar.HOUR_OF_DAY),
                calendarTo.get(Calendar.MINUTE), true);

        dialogToTime.show();
    }

    /**
     * Replaces both the date and the time of calendarFrom with 00:00:00 today, discarding any
     * earlier picks, and refreshes the two labels passed in.
     */
    public void setTodayFrom(Button buttonDate, Button buttonTime) {
        Calendar calendarNow = new GregorianCalendar();
        calendarFrom.set(calendarNow.get(Calendar.YEAR),
                calendarNow.get(Calendar.MONTH),
                calendarNow.get(Calendar.DATE),
                0, 0, 0);
        buttonDate.setText(DateUtils
                .formatToLocalyyyyMMdd(calendarFrom));
        buttonTime.setText(DateUtils.formatToHHmm(0, 0));
    }

    /**
     * Replaces calendarTo with 23:59:59 today and refreshes the two labels passed in.
     */
    public void setTodayTo(Button buttonDate, Button buttonTime) {
        Calendar calendarNow = new GregorianCalendar();
        calendarTo.set(calendarNow.get(Calendar.YEAR),
                calendarNow.get(Calendar.MONTH),
                calendarNow.get(Calendar.DATE),
                23, 59, 59);
        buttonDate.setText(DateUtils
                .formatToLocalyyyyMMdd(calendarTo));
        buttonTime.setText(DateUtils.formatToHHmm(23, 59));
    }


    /**
     * FromとToの前後関係から検索順を決めて検索する
     */
    private void prepareSearch() {
        // The order is chosen from the label texts, not from the calendars: the date strings are
        // compared first, then the time strings on a tie. This relies on the label formats sorting
        // in date and time order.
        if (buttonFromDate.getText().toString()
                .compareTo(buttonToDate.getText().toString()) < 0) {
            // 例）2014/10/01と2014/12/31
            if (keyword != null) {
                // Order 1 means the "from" label sorts before the "to" label.
                search(keyword.getText().toString(), 1);
            }
        } else if (buttonFromDate.getText().toString()
                .compareTo(buttonToDate.getText().toString()) == 0) {
            // 同じ日付の場合
            if (buttonFromTime.getText().toString()
                    .compareTo(buttonToTime.getText().toString()) < 0) {
                // 例）09:30と15:30
                if (keyword != null) {
                    search(keyword.getText().toString(), 1);
                }
            } else {
                // 例）19:00と02:00
                if (keyword != null) {
                    // Equal date and equal time also land here, giving order -1. In that case "to"
                    // is not before "from", so search keeps the bounds in place.
                    search(keyword.getText().toString(), -1);
                }
            }
        } else {
            // 例）2014/10/02と2014/10/01
            if (keyword != null) {
                // The "from" date label sorts after the "to" one, so the user entered the range
                // backwards.
                search(keyword.getText().toString(), -1);
            }
        }
    }


    /**
     * 検索結果画面を起動し、このダイアログを閉じる
     *
     * @param searchText
     * @param order
     */
    public void search(String searchText, int order) {
        // The result screen receives everything through extras: "keyword", "from", "to" and
        // "order".
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("keyword", searchText);

        Date date1;
        Date date2;

        // When order is -1 and "to" is before "from" the bounds are swapped, so "from" always
        // holds the earlier instant. "order" still tells the result screen which way the user
        // entered them.
        if (order > 0 || !calendarTo.before(calendarFrom)) {
            date1 = calendarFrom.getTime();
            date2 = calendarTo.getTime();
        } else {
            // Example: from is 2014/10/02 00:00:00, to is 2014/10/01 23:59:59, order -1. The "to"
            // value is before "from", so "from" carries Oct 1 23:59:59 and "to" carries Oct 2
            // 00:00:00.
            date1 = calendarTo.getTime();
            date2 = calendarFrom.getTime();
        }

        // Bounds travel as epoch milliseconds taken from Date.getTime.
        intent.putExtra("from", date1.getTime());
        intent.putExtra("to", date2.getTime());
        intent.putExtra("order", order);
        startActivity(intent);
        // Finishing here closes the search dialog, so going back from the results does not return
        // to it.
        finish();
    }


    /*
     * 各ボタンリスナー
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id not listed is ignored.
        switch (v.getId()) {
            case R.id.button_search_from_date:
                setFromDate();
                break;
            case R.id.button_search_from_time:
                setFromTime();
                break;
            case R.id.button_search_to_date:
                setToDate();
                break;
            case R.id.button_search_to_time:
                setToTime();
                break;
            // Running the search goes through prepareSearch, which chooses the order before
            // calling search.
            case R.id.button_search_exec:
                prepareSearch();
                break;
            // Cancel closes the dialog without starting a search.
            case R.id.button_cancel:
                finish();
                break;
            case R.id.search_from_today:
                setTodayFrom(buttonFromDate, buttonFromTime);
                break;
            case R.id.search_to_today:
                setTodayTo(buttonToDate, buttonToTime);
                break;
        }
    }
}
