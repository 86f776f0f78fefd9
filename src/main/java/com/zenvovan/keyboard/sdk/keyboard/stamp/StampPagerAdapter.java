package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * スタンプ画面のページ. Page 0 is the whole stamp list, then one page per recommendation that has
 * a tab, in the order StampView adds the tabs.
 */
class StampPagerAdapter extends PagerAdapter {

    private final List<StampRecommend> recommends = new ArrayList<>();
    private StampListener listener;

    StampPagerAdapter() {
    }

    void setListener(StampListener listener) {
        this.listener = listener;
    }

    /**
     * Recommendations without icon and label get no tab, so they get no page either.
     */
    void setRecommends(List<StampRecommend> recommends) {
        this.recommends.clear();
        for (StampRecommend recommend : recommends) {
            if (!TextUtils.isEmpty(recommend.getIconUrl()) || !TextUtils.isEmpty(recommend.getLabel())) {
                this.recommends.add(recommend);
            }
        }
        notifyDataSetChanged();
    }

    void clear() {
        recommends.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 1 + recommends.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StampListView view = new StampListView(container.getContext());
        view.setEventListener(listener);
        view.isFirstTab(position == 0);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (position == 0) {
            view.loadList();
        } else {
            view.setRecommends(recommends.get(position - 1).getStamps());
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt whenever the recommendations change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
