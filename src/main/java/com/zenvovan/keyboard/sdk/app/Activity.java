/*
 * Base activity that shows the title and home icon on the support action bar when the theme
 * provides one, and routes back presses to the fragment on screen. The back handler first picks a
 * target fragment. If the back stack has entries, it uses the top entry's name as a tag, or the
 * last fragment in the manager when the entry has no name. If the back stack is empty, it uses the
 * manager's last fragment. When the target is this package's Fragment type, that fragment handles
 * the press; in every other case, the default activity behaviour runs.
 */
package com.zenvovan.keyboard.sdk.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.List;

/**
 * 共通のActivity.
 */

public class Activity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActionBarがある場合
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        // BackStackにFragmentがある場合
        if (backStackEntryCount > 0) {
            // The newest entry sits at index count - 1; for example, with 3 entries this reads
            // index 2.
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            android.support.v4.app.Fragment fragment;

            // Entries without a name use the last fragment the manager holds. Named entries are
            // looked up by tag, so the name must equal the fragment's tag.
            if (TextUtils.isEmpty(backEntry.getName())) {
                List<android.support.v4.app.Fragment> fragments = fragmentManager.getFragments();
                fragment = (fragments == null || fragments.isEmpty()) ? null : fragments.get(fragments.size() - 1);
            } else {
                fragment = fragmentManager.findFragmentByTag(backEntry.getName());
            }

            // 対象のFragmentがない場合
            if (fragment == null) {
                // No fragment matched the entry, so the framework's default back handling runs.
                super.onBackPressed();
            } else if (fragment instanceof com.zenvovan.keyboard.sdk.app.Fragment) {
                ((com.zenvovan.keyboard.sdk.app.Fragment) fragment).onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            // With an empty back stack, the last fragment in the manager's list is treated as the
            // one on screen.
            List<android.support.v4.app.Fragment> fragments = fragmentManager.getFragments();

            if (fragments == null || fragments.isEmpty()) {
                super.onBackPressed();
                return;
            }

            android.support.v4.app.Fragment fragment = fragments.get(fragments.size() - 1);
            // Our Fragment type takes over the press and super is not called, so that fragment
            // must pop a stack or finish the activity itself.
            if (fragment instanceof com.zenvovan.keyboard.sdk.app.Fragment) {
                ((com.zenvovan.keyboard.sdk.app.Fragment) fragment).onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }
}
