package com.sydalor.momentdiary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Horizontally swiped slides; the slides come from the PagerAdapter given to setAdapter.
 */
public class CarouselView extends ViewPager {

    public CarouselView(Context context) {
        super(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
