/*
 * Feeds a ViewPager the premium pitch slides, inflating one slide per page when the pager asks for
 * it and removing it when the pager lets it go. The order array sets the page count and maps each
 * page to an entry of the two resource arrays, so the same arrays can be shown in another order or
 * only in part.
 */
package com.sydalor.momentdiary.accounts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;

/**
 * The premium pitch slides: slide i shows drawableIds[order[i]] with titleIds[order[i]].
 */
public class JoinPremiumCarouselAdapter extends PagerAdapter {

    private final Context context;
    private final int[] drawableIds;
    private final int[] titleIds;
    /**
     * Every value in order must be a valid index into both drawableIds and titleIds, or
     * instantiateItem throws ArrayIndexOutOfBoundsException; an empty order gives zero pages.
     */
    private final int[] order;

    public JoinPremiumCarouselAdapter(Context context, int[] drawableIds, int[] titleIds, int[] order) {
        this.context = context;
        this.drawableIds = drawableIds;
        this.titleIds = titleIds;
        this.order = order;
    }

    @Override
    public int getCount() {
        return order.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View slide = LayoutInflater.from(context)
                .inflate(R.layout.accounts_item_join_premium_carousel, container, false);
        // Example: with order {2, 0}, page 0 shows drawableIds[2] and titleIds[2], and page 1
        // shows drawableIds[0] and titleIds[0].
        int index = order[position];
        ((ImageView) slide.findViewById(R.id.carouselImage)).setImageResource(drawableIds[index]);
        ((TextView) slide.findViewById(R.id.carouselTitle)).setText(titleIds[index]);
        // The slide is attached here because inflate was told not to attach it. The same view is
        // returned as the page key, which isViewFromObject compares by identity and destroyItem
        // removes.
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
