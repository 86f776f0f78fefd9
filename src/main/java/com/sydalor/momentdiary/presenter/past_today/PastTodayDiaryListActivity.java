/*
 * Shows the diary entries written on this same calendar day one year ago, as a list screen built
 * on AbstractDiaryActivity. onCreate wires the close button and the title, then either loads a
 * native ad or hides the ad container, depending on ProductManager.isVanillaType(). getDiaryFilter
 * gives the base class a one-day time span to list. onResume removes the read-more footer and
 * restyles the header each time the screen comes back to the foreground.
 */
package com.sydalor.momentdiary.presenter.past_today;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.AbstractDiaryActivity;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;

import java.util.Calendar;

public class PastTodayDiaryListActivity extends AbstractDiaryActivity {

    /**
     * Opens this screen with an intent that carries no extras, so the date range always comes from
     * the current clock.
     */
    public static void startMyself(@NonNull Activity activity) {
        Intent intent = new Intent(activity, PastTodayDiaryListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindCloseBtn();
        this.setTitleText(R.string.past_today_activity_title);

        if (ProductManager.isVanillaType()) {
            setAdView();
        } else {
            // Non-vanilla builds hide the whole ad container, so setAdView never runs and no ad
            // request is made.
            findViewById(R.id.adViewLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base class's read-more footer is removed again on every resume, so it never shows on
        // this list.
        listView.removeFooterView(readmoreView);
        this.refreshHeaderAndFooter();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.past_today_diary_list_activity);
    }

    /**
     * The null check lets a layout without a header view skip the background and style refresh.
     */
    protected void refreshHeaderAndFooter() {
        View header = findViewById(R.id.header);
        if (header != null) {
            HeaderAndFooterUI.drawBackground(header);
            StyleManager.applyAll((ViewGroup) header);
        }
    }

    @NonNull
    @Override
    protected DiaryFilter getDiaryFilter() {
        // Builds the half-open span from midnight of the day a year ago to midnight of the next
        // day. For example, 2024-03-10 14:30 gives year 2023, month index 2 and day 10, so the
        // span runs from 2023-03-10 00:00:00.000 to 2023-03-11 00:00:00.000.
        Calendar nowCalendar = Calendar.getInstance();
        // The day the notification looked at (PastTodaySettingManager: Feb 29 gives Feb 28).
        nowCalendar.add(Calendar.YEAR, -1);

        int year = nowCalendar.get(Calendar.YEAR);
        int monthMinus1 = nowCalendar.get(Calendar.MONTH);
        int day = nowCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.set(year, monthMinus1, day, 0, 0, 0);
        // The six-argument set keeps the current millisecond, so it is cleared here; otherwise
        // each bound could be off by up to 999 ms.
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        // day + 1 can pass the end of the month; a Calendar from getInstance is lenient, so 31
        // December plus one rolls to 1 January of the next year.
        toCalendar.set(year, monthMinus1, day + 1, 0, 0, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return new TimeSpanDiaryFilter(fromCalendar.getTime(), toCalendar.getTime());
    }

    protected void onCloseBtnClick() {
        finish();
    }

    protected void bindCloseBtn() {
        View closeBtn = findViewById(R.id.closeBtn);
        if (closeBtn != null) {
            closeBtn.setOnClickListener((v) -> onCloseBtnClick());
        }
    }

    protected void setTitleText(int txtId) {
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        if (titleTxt != null) {
            titleTxt.setText(txtId);
        }
    }

    /**
     * Starts video ads muted and hides the ad view when its video ends or the ad is closed, then
     * requests an ad.
     */
    private void setAdView() {
        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        adView.setVideoOptions(videoOptions);

        // video ends
        VideoController mVideoController = adView.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
                // GONE also frees the space the ad took in the layout, not just its pixels.
                adView.setVisibility(View.GONE);
            }
        });

        // ad closed
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adView.setVisibility(View.GONE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
