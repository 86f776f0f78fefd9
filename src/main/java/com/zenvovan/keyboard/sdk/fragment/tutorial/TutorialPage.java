/*
 * Tutorial pages in display order, each holding the layout resource id that getLayoutId returns.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.support.annotation.LayoutRes;

import com.zenvovan.keyboard.sdk.R;

/**
 * チュートリアルのページ: アクセス許可, 有効化, 選択, 入力方式, 完了.
 */
enum TutorialPage {
    /**
     * Declaration order is page order, because TutorialPagerAdapter indexes values() by pager
     * position.
     */
    ONE(R.layout.fragment_tutorial_page_01),
    TWO(R.layout.fragment_tutorial_page_02),
    THREE(R.layout.fragment_tutorial_page_03),
    FOUR(R.layout.fragment_tutorial_page_04),
    FIVE(R.layout.fragment_tutorial_page_05);

    private final int layoutId;

    TutorialPage(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    @LayoutRes
    int getLayoutId() {
        return layoutId;
    }
}
