/*
 * Hosts the settings fragments in one container and keeps the toolbar title matching the screen
 * shown. On creation it restores the saved title and reattaches whichever fragment the fragment
 * manager still holds, otherwise it adds a root PrefFragment. Picking a nested screen swaps in a
 * PrefFragment rooted at that screen's key and puts the change on the back stack.
 */
package com.sydalor.momentdiary.pref;

import android.os.Bundle;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.sydalor.momentdiary.R;

/**
 * [概要]
 *   オプションメニュー-「Pref」に対応するActivity.
 *   設定画面のFragmentを表示し、サブ画面への遷移とツールバーのタイトルを管理する。
 */
public class PrefActivity extends AppCompatActivity implements
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (savedInstanceState != null) {
            toolbar.setTitle(savedInstanceState.getString("toolbarTitle"));
        } else {
            toolbar.setTitle(R.string.activities_and_core_and_scroll_calendar_op_menu_pref);
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment existedFragment = getSupportFragmentManager()
                .findFragmentByTag("screenFragment");
        // After recreation, a nested screen fragment comes back under its own tag, so the user
        // stays on that sub-screen.
        if (existedFragment != null) {
            transaction.replace(R.id.fragment_container, existedFragment,
                    "screenFragment");
            transaction.commit();
        } else {
            Fragment current = getSupportFragmentManager().findFragmentByTag(
                    "display");
            // A new PrefFragment has no arguments, which PrefFragment treats as the root screen
            // and gives the default title.
            transaction.replace(R.id.fragment_container, current != null ? current : new PrefFragment(), "display");
            transaction.commit();
        }
    }

    /**
     * サブのPreferenceScreenが選択された時、そのキーをルートにしたPrefFragmentに差し替える。
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller,
                                           PreferenceScreen pref) {

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        PrefFragment fragment = new PrefFragment();

        Bundle args = new Bundle();
        // The library hands this key to onCreatePreferences as rootKey, so only that nested screen
        // is inflated.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);

        transaction.replace(R.id.fragment_container, fragment, "screenFragment");
        // Back pops this transaction and returns to the calling screen.
        transaction.addToBackStack(null);
        transaction.commit();

        toolbar.setTitle(pref.getTitle());

        // true marks the navigation as handled here.
        return true;
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarTitle(int stringId) {
        toolbar.setTitle(stringId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so that a nested screen keeps its title after recreation.
        outState.putString("toolbarTitle", toolbar.getTitle().toString());
    }

}
