/*
 * Supplies a pager with one fragment per TutorialPage constant. Position n becomes values()[n]
 * through TutorialPageFragment.newInstance, and the page count equals the constant count, so
 * reordering the enum reorders the pages.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per TutorialPage, in order.
 */
class TutorialPagerAdapter extends FragmentPagerAdapter {

    TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialPageFragment.newInstance(TutorialPage.values()[position]);
    }

    @Override
    public int getCount() {
        return TutorialPage.values().length;
    }
}
