/*
 * Base fragment for the scroll calendar screens that gives subclasses injected account, diary,
 * storage, preference and sticker helpers, plus screen width, month names and a year-month header
 * format, all read once per instance.
 */
package com.sydalor.momentdiary.scrollcalendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.text.DateFormat;

public class ScrollCalendarBaseFragment extends Fragment {

    /**
     * Direction codes whose values order them: next is 1, now is 0, previous is -1.
     */
    public static final int TO_NEXT = 1;
    public static final int TO_NOW = 0;
    public static final int TO_PREVIOUS = -1;

    @Inject
    protected AccountBlzLogic accountBlzLogic;

    @Inject
    protected DiaryBizLogic diaryBizLogic;

    @Inject
    protected InternalStorageManager internalStorageManager;

    @Inject
    protected Preferences preferences;

    @Inject
    protected StickerBizLogic tagStickerBizLogic;

    protected DateFormat simpleDateFormat;
    protected int mWidth;
    protected String[] month;

    /**
     * Reads the display and resources through App statics, so App must be ready before any
     * instance is built; the width is taken once here and never refreshed afterwards.
     */
    public ScrollCalendarBaseFragment() {
        mWidth = App.getDefaultDisplay().getWidth();
        month = App.getContext().getResources().getStringArray(R.array.month_array);
        simpleDateFormat = DateUtils.getYearMonthForCalendarHeader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the @Inject fields are filled before the rest
        // of creation proceeds.
        Injection.inject(this,ScrollCalendarBaseFragment.class);
        super.onCreate(savedInstanceState);
    }

}
