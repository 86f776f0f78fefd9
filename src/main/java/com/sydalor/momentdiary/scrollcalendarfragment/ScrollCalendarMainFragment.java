/*
 * Hosts a scroll calendar that shows one of three child fragments (month, week or day) in a single
 * container and sends the header buttons to whichever child is showing. Three pieces of state tie
 * the parts together: currentDisplayingState names the visible child, currentBaseMode is the month
 * or week base view kept in preferences, and currentDisplayingScreenDate is shared with the
 * children through the callback interfaces. showDay pushes the day view onto the child back stack,
 * and hideDay or a back key pops it and returns to the base view. Inside the tab activity it also
 * adds a footer whose write and camera buttons open AddActivity with a date.
 */
package com.sydalor.momentdiary.scrollcalendarfragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.core.tabUI.MainTabActivity;
import com.sydalor.momentdiary.dialog.NotificationManager;
import com.sydalor.momentdiary.diary.DiaryDisplayItem;
import com.sydalor.momentdiary.pref.PrefActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.utils.WindowUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.virtualcurrency.VirtualCurrencyUtil;

import java.util.Calendar;

/**
 * Each child gets this fragment as its callback target, so the children reach the shared date, the
 * diary count and the day show/hide flow only through the three implemented interfaces.
 */
public class ScrollCalendarMainFragment extends Fragment implements ScrollCalendarFragmentShowDay, ScrollCalendarFragmentDayInterface, ScrollCalendarMainDataInterface {
    /**
     * These two strings are saved with setScrollCalendarMode and compared after
     * getScrollCalendarMode, so the stored value has to match them exactly; onCreate treats any
     * value other than MONTH_MODE as week mode.
     */
    private final String MONTH_MODE = "month";
    private final String WEEK_MODE = "week";
    /**
     * MONTH and WEEK are the base views; DAY is always shown on top of one of them and leaves back
     * to the current base mode.
     */
    public enum DisplayingState {
        MONTH, WEEK, DAY
    }

    /**
     * The three children are found by tag ("monthFragment", "weekFragment", "dayFragment") in the
     * generate methods, so those tags must match the ones used in every replace call.
     */
    private ScrollCalendarMonthFragment scrollCalendarMonthFragment;
    private ScrollCalendarWeekFragment scrollCalendarWeekFragment;
    private ScrollCalendarDayFragment scrollCalendarDayFragment;
    @Inject
    private ExternalStorageManager storageAccessManager;

    private TextView diaryCountTxt;
    private Button prevBtn;
    private Button nextBtn;
    private Button todayBtn;
    private ImageButton switchModeBtn;
    private ImageButton writeBtn;
    private ImageButton cameraBtn;
    /**
     * Shared with the children. getCurrentDisplayingDate returns this same object, so a change
     * made by a child is seen here too.
     */
    private Calendar currentDisplayingScreenDate;
    private DisplayingState currentDisplayingState;
    private TextView yearTxt;
    private TextView dayTxt;
    private RelativeLayout subHeader;
    private Preferences pref = Preferences.getInstance();
    /**
     * Only MONTH_MODE or WEEK_MODE. It decides which view a day view goes back to and which way
     * the switch button toggles.
     */
    private String currentBaseMode;

    /**
     * These defaults only hold until onCreate, which replaces the mode with the saved preference.
     */
    public ScrollCalendarMainFragment() {
        currentDisplayingState = DisplayingState.MONTH;
        currentBaseMode = MONTH_MODE;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection fills storageAccessManager, which onResume and the camera/video handlers use.
        // So this must run before any of them.
        Injection.inject(this, ScrollCalendarMainFragment.class);
        setHasOptionsMenu(true);

        // The notification dialog appears only on a fresh start (bundle null), when the activity
        // was launched with the awake_from_momentdiary extra, the calendar is the main screen and
        // the theme is not old_calendar.
        if(getActivity().getIntent().getBooleanExtra("awake_from_momentdiary",false) && pref.getMainActivity().equals("calendar") && !pref.getDisplayingCalendarTheme().equals("old_calendar")) {
            if (bundle == null) {
                // On the first such launch the dialog is shown with true, the flag is cleared and
                // the launch time is saved, so later launches take the false branch.
                if (pref.isNotificationFirstLaunch()) {
                    NotificationManager.showDialog(getFragmentManager(), true);
                    pref.setNotificationFirstLaunch(false);
                    Calendar today = Calendar.getInstance();
                    String firstLaunchTime = DateUtils.getDateTimeForDiaryDate().format(today.getTime());
                    pref.setFirstLaunchTime(firstLaunchTime);
                } else {
                    NotificationManager.showDialog(getFragmentManager(), false);
                }
            }
        }

        currentBaseMode = pref.getScrollCalendarMode();
        // A restored bundle brings back both the date and the state, including DAY. A fresh start
        // uses now and the base view picked by the saved mode.
        if (bundle != null) {
            currentDisplayingScreenDate = (Calendar) bundle.getSerializable("currentDisplayingScreenDate");
            currentDisplayingState = (DisplayingState) bundle.getSerializable("currentDisplayingState");
        }else {
            currentDisplayingScreenDate = Calendar.getInstance();
            if (currentBaseMode.equals(MONTH_MODE)) {
                currentDisplayingState = DisplayingState.MONTH;
            } else {
                currentDisplayingState = DisplayingState.WEEK;
            }
        }
        // These run after the state is set. Because each lookup is by tag, children restored by
        // the fragment manager are reused and rewired to this instance instead of being
        // duplicated.
        generateScrollCalendarMonthFragment();
        generateScrollCalendarWeekFragment();
        generateScrollCalendarDayFragment();
        // A retained instance keeps its fields across configuration changes, so the children and
        // the shared date are not built again on rotation.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        View view = layoutInflater.inflate(R.layout.scroll_calendar_main, viewGroup, false);

        // In the tab activity the footer is added, and the button row is raised by 100dp, the same
        // as the footer's height, so the footer does not cover it. Elsewhere the count view is
        // looked up in the activity's own layout and may be null, which setDiaryCount checks for.
        if (getActivity () instanceof MainTabActivity) {
            initFooterView(view, layoutInflater);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.buttonLayout);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            layoutParams.bottomMargin = WindowUtil.dp2px(100);
            layout.setLayoutParams(layoutParams);
        }else {
            diaryCountTxt =  ((TextView)getActivity().findViewById(R.id.diaryCountTxt));
        }

        yearTxt = ((TextView) view.findViewById(R.id.yearTxt));
        dayTxt = ((TextView) view.findViewById(R.id.dayTxt));
        prevBtn = ((Button) view.findViewById(R.id.prevButton));
        nextBtn = ((Button) view.findViewById(R.id.nextButton));
        todayBtn = ((Button) view.findViewById(R.id.todayButton));
        subHeader = ((RelativeLayout) view.findViewById(R.id.sub_header));

        // Despite the method names, each button calls a dispatcher that moves by week, month or
        // day depending on currentDisplayingState.
        nextBtn.setOnClickListener(v -> jumpToNextMonth(v));
        todayBtn.setOnClickListener(v -> jumpToToday(v));
        prevBtn.setOnClickListener(v -> jumpToLastMonth(v));

        switchModeBtn = (ImageButton) view.findViewById(R.id.switchModeBtn);
        switchModeBtn.setOnClickListener(v -> onSwichModeBtnClick(v));

        // The container is filled with the child that matches the state. A restored DAY is placed
        // directly, with no back-stack entry of its own.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (currentDisplayingState) {
            case MONTH:
                transaction.replace(R.id.fragment_container, scrollCalendarMonthFragment, "monthFragment");
                break;
            case WEEK:
                transaction.replace(R.id.fragment_container, scrollCalendarWeekFragment, "weekFragment");
                break;
            case DAY:
                transaction.replace(R.id.fragment_container, scrollCalendarDayFragment, "dayFragment");
                break;
        }
        transaction.commit();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 0, 1 and 2 are the ones onOptionsItemSelected switches on.
        MenuItem addMenu = menu.add(0, 0, 0, R.string.core_and_scroll_calendar_op_menu_new);
        addMenu.setIcon(android.R.drawable.ic_menu_edit);
        MenuItem prefmenu = menu.add(0, 1, 1, R.string.activities_and_core_and_scroll_calendar_op_menu_pref);
        prefmenu.setIcon(android.R.drawable.ic_menu_preferences);
        MenuItem viewListMenu = menu.add(0, 2, 2, R.string.core_and_scroll_calendar_op_menu_list);
        viewListMenu.setIcon(android.R.drawable.ic_menu_agenda);

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the static item style before the children redraw, so a change to the icon theme in
        // preferences shows up on return.
        updateAdapterCommonInfo();
        if (!storageAccessManager.canReadStorage()) {
            Toast.makeText(getActivity(), R.string.pref_and_scroll_calendar_toast_msg_cannot_read_storage, Toast.LENGTH_SHORT).show();
        }
        StyleManager.apply(diaryCountTxt);
        StyleManager.apply(switchModeBtn, "md_calendar_mode_switch");
        setButtonTheme(switchModeBtn);
        if(writeBtn != null) {
            StyleManager.apply(writeBtn);
        }

        if(cameraBtn != null) {
            StyleManager.apply(cameraBtn);
        }

        // One preference colour is used for the year and day labels and for all three navigation
        // buttons.
        int color = pref.getScrollCalendarFontColor();
        yearTxt.setTextColor(color);
        dayTxt.setTextColor(color);
        prevBtn.setTextColor(color);
        nextBtn.setTextColor(color);
        todayBtn.setTextColor(color);

        int alpha = pref.getScrollCalendarBackAlpha();
        // Puts the preference alpha into the top byte of opaque white. An alpha of 0x80 gives
        // 0x80ffffff, a half-transparent white. Only the low 8 bits of alpha survive the shift.
        subHeader.setBackgroundColor(alpha << 24 | 0x00ffffff);

        if (getActivity () instanceof MainTabActivity) {
            HeaderAndFooterUI.drawGradationBackGround(getView().findViewById(R.id.footer));
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onStop() {
        super.onStop();
        // The vanilla product asks for the current point balance each time the fragment stops.
        if(ProductManager.isVanillaType()) VirtualCurrencyUtil.requestCurrentPoint(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including id 2, which has no case here.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 0:
                startAddActivity(false);
                break;
            case 1:
                startPref();
                break;
            default:
        }
        return true;
    }

    /**
     * Gives the button a 25dp rounded background in the preference colour. The colour's alpha is
     * stripped and replaced with 0xb3, about 70% opaque: 0xff3366cc becomes 0xb33366cc.
     */
    private void setButtonTheme(ImageButton imageButton) {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(WindowUtil.dp2px(25));
        int color = pref.getColor() & 0xffffff;
        int alpha = 0xb3 << 24;
        bgShape.setColor(color | alpha);
        // setBackground exists only from API 16, so API 15 and below use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            imageButton.setBackgroundDrawable(bgShape);
        }else {
            imageButton.setBackground(bgShape);
        }
    }


    /**
     * The footer layout depends on two things: STB products get the stb variant, and the
     * handedness preference picks the mirrored _rev layout when true.
     */
    protected void initFooterView(View view, LayoutInflater layoutInflater) {
        RelativeLayout footer;
        if (ProductManager.isSTB()) {
            if (pref.getHandedness()) {
                footer = (RelativeLayout) layoutInflater.inflate(R.layout.common_new_footer_stb_rev, null);
            } else {
                footer = (RelativeLayout) layoutInflater.inflate(R.layout.common_new_footer_stb, null);
            }
        } else {
            if (pref.getHandedness()) {
                footer = (RelativeLayout) layoutInflater.inflate(R.layout.common_new_footer_rev, null);
            } else {
                footer = (RelativeLayout) layoutInflater.inflate(R.layout.common_new_footer, null);
            }
        }
        // A 100dp footer pinned to the bottom of the FrameLayout. onCreateView raises the button
        // row by the same amount.
        FrameLayout.LayoutParams footerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtil.dp2px(100));
        footerLayoutParams.gravity = Gravity.BOTTOM;
        footer.setLayoutParams(footerLayoutParams);

        diaryCountTxt =  ((TextView)footer.findViewById(R.id.diaryCountTxt));
        writeBtn = (ImageButton) footer.findViewById(R.id.footer_writeBtn);
        // The button is disabled for 500ms after a tap, so a quick second tap cannot open
        // AddActivity twice.
        writeBtn.setOnClickListener((v) -> {
            startAddActivity(false);
            writeBtn.setEnabled(false);
            new Handler().postDelayed(() -> writeBtn.setEnabled(true),500);
        });
        // STB footers have no camera button, so cameraBtn stays null there; onResume checks for
        // null before styling it.
        if (!ProductManager.isSTB()) {
            cameraBtn = (ImageButton) footer.findViewById(R.id.footer_cameraBtn);
            cameraBtn.setOnClickListener((v) -> {
                onCameraBtnClick();
                cameraBtn.setEnabled(false);
                new Handler().postDelayed(() -> cameraBtn.setEnabled(true),500);
            });
            // A long press opens video capture. Returning true consumes the event, so the
            // short-click photo handler does not also fire.
            cameraBtn.setOnLongClickListener((v) -> {
                onVideoBtnClick();
                cameraBtn.setEnabled(false);
                new Handler().postDelayed(() -> cameraBtn.setEnabled(true),500);
                return true;
            });
        }

        ((FrameLayout) view.findViewById(R.id.fragmentLayout)).addView(footer);
    }


    /**
     * Any icon theme other than "classic" maps to FLAT. The style is set statically on
     * DiaryDisplayItem, so it applies to every displayed item.
     */
    private void updateAdapterCommonInfo() {
        StyleManager.Style style;
        if (pref.getIconTheme().equals("classic")) {
            style = StyleManager.Style.CLASSIC;
        } else {
            style = StyleManager.Style.FLAT;
        }

        DiaryDisplayItem.setStyle(style);
    }

    /**
     * Pops the whole child back stack first so an open day view is dropped. Then it swaps in the
     * other base view, updates both state fields and saves the new mode.
     */
    public void onSwichModeBtnClick(View view) {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (currentBaseMode) {
            case MONTH_MODE:
                transaction.replace(R.id.fragment_container, scrollCalendarWeekFragment, "weekFragment");
                currentBaseMode = WEEK_MODE;
                currentDisplayingState = DisplayingState.WEEK;
                break;
            case WEEK_MODE:
                transaction.replace(R.id.fragment_container, scrollCalendarMonthFragment, "monthFragment");
                currentBaseMode = MONTH_MODE;
                currentDisplayingState = DisplayingState.MONTH;
                break;
        }

        transaction.commit();
        pref.setScrollCalendarMode(currentBaseMode);
    }

    /**
     * Needs storage write access; without it only a toast is shown. The date is now, or a clone of
     * the shown day when in DAY state, so AddActivity never holds the shared calendar object.
     */
    private void onCameraBtnClick() {
        if (storageAccessManager.canWriteStorage()) {
            Intent intent = new Intent(getActivity(), AddActivity.class);
            intent.putExtra("CAMERA", true);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            Calendar date = Calendar.getInstance();
            if (currentDisplayingState == DisplayingState.DAY) {
                date = (Calendar) currentDisplayingScreenDate.clone();
            }
            if(date != null) {
                intent.putExtra("DATE", DateUtils.getDateTimeForUniversal().format(date.getTime()));
            }
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the camera handler, but it sets the VIDEO extra instead of CAMERA.
     */
    private void onVideoBtnClick() {
        if (storageAccessManager.canWriteStorage()) {
            Intent intent = new Intent(getActivity(), AddActivity.class);
            intent.putExtra("VIDEO", true);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            Calendar date = Calendar.getInstance();
            if (currentDisplayingState == DisplayingState.DAY) {
                date = (Calendar) currentDisplayingScreenDate.clone();
            }
            if(date != null) {
                intent.putExtra("DATE", DateUtils.getDateTimeForUniversal().format(date.getTime()));
            }
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Unlike the camera and video handlers, it does not check storage access, and it formats the
     * date with the diary-date formatter instead of the universal one.
     */
    public void startAddActivity(boolean isCamera) {
        Intent intent = new Intent(getActivity(), AddActivity.class);
        intent.putExtra("CAMERA", isCamera);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        Calendar date = Calendar.getInstance();
        if (currentDisplayingState == DisplayingState.DAY) {
            date = (Calendar) currentDisplayingScreenDate.clone();
        }
        intent.putExtra("DATE", DateUtils.getDateTimeForDiaryDate().format(date.getTime()));
        startActivity(intent);
    }

    protected void startPref() {
        Intent intent = new Intent(getActivity(), PrefActivity.class);
        startActivity(intent);
    }

    /**
     * Moves back by one unit of whatever is showing: a week, a month or a day.
     */
    public void jumpToLastMonth(View view) {

        if (currentDisplayingState == DisplayingState.WEEK) {
            scrollCalendarWeekFragment.jumpToLastWeek();
        } else if (currentDisplayingState == DisplayingState.MONTH) {
            scrollCalendarMonthFragment.jumpToLastMonth();
        }else if (currentDisplayingState == DisplayingState.DAY) {
            scrollCalendarDayFragment.jumpToPreviousDay();
        }
    }

    public void jumpToNextMonth(View v) {
        if (currentDisplayingState == DisplayingState.WEEK) {
            scrollCalendarWeekFragment.jumpToNextWeek();
        } else if (currentDisplayingState == DisplayingState.MONTH) {
            scrollCalendarMonthFragment.jumpToNextMonth();
        }else if (currentDisplayingState == DisplayingState.DAY) {
            scrollCalendarDayFragment.jumpToNextDay();
        }
    }

    /**
     * Brings the visible child back to the period that holds today.
     */
    public void jumpToToday(View view) {
        if (currentDisplayingState == DisplayingState.WEEK) {
            scrollCalendarWeekFragment.jumpToCurrentWeek();
        } else if (currentDisplayingState == DisplayingState.MONTH) {
            scrollCalendarMonthFragment.jumpToCurrentMonth();
        }else if (currentDisplayingState == DisplayingState.DAY) {
            scrollCalendarDayFragment.jumpToToday();
        }
    }

    /**
     * Creates the child only if no fragment is tagged "weekFragment" yet, then always rewires its
     * callbacks to this instance.
     */
    public void generateScrollCalendarWeekFragment() {
        scrollCalendarWeekFragment = (ScrollCalendarWeekFragment) getChildFragmentManager().findFragmentByTag("weekFragment");
        if (scrollCalendarWeekFragment == null) {
            scrollCalendarWeekFragment = new ScrollCalendarWeekFragment();
        }
        scrollCalendarWeekFragment.setScrollCalendarShowDay(this);
        scrollCalendarWeekFragment.setScrollCalendarMainDataInterface(this);
    }

    public void generateScrollCalendarMonthFragment() {
        scrollCalendarMonthFragment = (ScrollCalendarMonthFragment) getChildFragmentManager().findFragmentByTag("monthFragment");
        if (scrollCalendarMonthFragment == null) {
            scrollCalendarMonthFragment = new ScrollCalendarMonthFragment();
        }
        scrollCalendarMonthFragment.setScrollCalendarShowDay(this);
        scrollCalendarMonthFragment.setScrollCalendarMainDataInterface(this);
    }

    /**
     * The day child gets the day interface, used for hideDay, instead of the show-day interface
     * that the month and week children get.
     */
    public void generateScrollCalendarDayFragment() {
        scrollCalendarDayFragment = (ScrollCalendarDayFragment) getChildFragmentManager().findFragmentByTag("dayFragment");
        if (scrollCalendarDayFragment == null) {
            scrollCalendarDayFragment = new ScrollCalendarDayFragment();
        }
        scrollCalendarDayFragment.setScrollCalendarMainDataInterface(this);
        scrollCalendarDayFragment.setScrollCalendarDayInterface(this);
    }

    /**
     * Handles back only while a day view is showing: it pops that view, returns to the base state
     * and returns true to consume the key. Every other key or state returns false.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentDisplayingState == DisplayingState.DAY) {
            getChildFragmentManager().popBackStack();
            if (currentBaseMode.equals(MONTH_MODE)) {
                currentDisplayingState = DisplayingState.MONTH;
            } else {
                currentDisplayingState = DisplayingState.WEEK;
            }
            return true;
        }

        return false;
    }

    /**
     * Refreshes only the visible child. Month redraws its grid; week and day redraw their lists.
     */
    public void reloadView() {
        switch (currentDisplayingState) {
            case MONTH:
                scrollCalendarMonthFragment.refreshGridView();
                break;
            case WEEK:
                scrollCalendarWeekFragment.refreshListView();
                break;
            case DAY:
                scrollCalendarDayFragment.refreshListView();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the two values onCreate reads back. The base mode is not saved here because it is
        // kept in preferences.
        outState.putSerializable("currentDisplayingScreenDate", currentDisplayingScreenDate);
        outState.putSerializable("currentDisplayingState", currentDisplayingState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adding to the back stack lets popBackStack in hideDay, onKeyDown or the mode switch undo
     * this replace. The state is updated right after commit, even though the commit runs
     * asynchronously.
     */
    @Override
    public void showDay() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, scrollCalendarDayFragment, "dayFragment");
        transaction.addToBackStack(null);
        transaction.commit();
        currentDisplayingState = DisplayingState.DAY;
    }

    @Override
    public void setCurrentDisplayingDate(int year, int month, int day) {
        // A year of 0 means "no date" and leaves the current date alone. The month follows
        // Calendar's zero-based months, so January is 0.
        if(year != 0) {
            currentDisplayingScreenDate.set(year, month, day);
        }
    }

    @Override
    public Calendar getCurrentDisplayingDate() {
        return currentDisplayingScreenDate;
    }

    @Override
    public void setDiaryCount(int count) {
        // The count view is null when the activity layout has no diaryCountTxt.
        if(diaryCountTxt != null) {
            diaryCountTxt.setText(String.valueOf(count));
        }
    }

    @Override
    public void hideDay(int year, int month, int day) {
        // The arguments are ignored. The state goes back to the current base mode, and the
        // back-stack pop removes the day view that showDay pushed.
        if(currentBaseMode.equals(MONTH_MODE)) {
            currentDisplayingState = DisplayingState.MONTH;
        }else {
            currentDisplayingState = DisplayingState.WEEK;
        }
        getChildFragmentManager().popBackStack();
    }
}
