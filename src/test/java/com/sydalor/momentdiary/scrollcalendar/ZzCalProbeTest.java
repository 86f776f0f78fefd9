package com.sydalor.momentdiary.scrollcalendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZzCalProbeTest {
	@Test
	public void probe() {
		DiaryListActivityTest.insertDiaries(3);
		ScrollCalendarMainActivity a = Robolectric.buildActivity(ScrollCalendarMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		GridView g = a.findViewById(R.id.calendar);
		System.out.println("count=" + g.getAdapter().getCount() + " first=" + g.getFirstVisiblePosition() + " last=" + g.getLastVisiblePosition() + " children=" + g.getChildCount());
		System.out.println("year=" + ((TextView) a.findViewById(R.id.yearTxt)).getText() + " count=" + ((TextView) a.findViewById(R.id.diaryCountTxt)).getText());
		for (int i = 0; i < g.getChildCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(g.getChildAt(i), sb);
			System.out.print(sb + " ; ");
		}
		System.out.println();
		a.onWeekBtnClick(null);
		ShadowLooper.idleMainLooper();
		System.out.println("year=" + ((TextView) a.findViewById(R.id.yearTxt)).getText() + " day=" + ((TextView) a.findViewById(R.id.dayTxt)).getText() + " count=" + ((TextView) a.findViewById(R.id.diaryCountTxt)).getText());
		android.widget.ListView lv = a.findViewById(R.id.scroll_calendar_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(lv.getAdapter().getView(i, null, lv), sb);
			System.out.println(sb);
		}
	}

	static void collect(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
