package com.sydalor.momentdiary.core;

import android.os.Bundle;
import android.view.View;

import com.sydalor.momentdiary.R;

/**
 * Time trip: a random pick of diaries (AbstractDiaryActivity queries them for this class), shown
 * without paging.
 */
public class TimetripResultActivity extends AbstractDiaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener((v) -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picked diaries are all shown, so the read-more footer is never kept here.
        listView.removeFooterView(readmoreView);
        isFooterExist = false;
        HeaderAndFooterUI.drawBackground(findViewById(R.id.header));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.core_activity_timetrip_result);
    }
}
