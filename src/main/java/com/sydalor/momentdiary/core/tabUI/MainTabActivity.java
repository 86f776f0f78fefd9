package com.sydalor.momentdiary.core.tabUI;

import android.support.v4.app.FragmentActivity;

/**
 * Host of the tab UI (calendar fragment and diary list fragment). The tab UI is not part of this
 * build, so only the calls the shared adapters make on their host are declared here; no screen
 * extends it.
 */
public abstract class MainTabActivity extends FragmentActivity {

    /**
     * Refreshes the fragment other than the one that changed a diary.
     */
    public abstract void refreshAnotherFragment();

    public abstract void refreshCalendarFragment();

    public abstract void refreshDiaryListFragment();
}
