/*
 * Turns AbsListView scroll callbacks into two hooks for subclasses. Every onScroll becomes
 * onLoadMore with the first and last visible positions, and every scroll-state change becomes
 * onLoadStop with the new state.
 */
package com.sydalor.momentdiary.scrollcalendar.monthview;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 传入最后一个可见项的位置，而不是可见项的数量
        int lastVisibleItem = view.getLastVisiblePosition();
        onLoadMore(view, firstVisibleItem, lastVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwarded for every state, idle included, so onLoadStop must filter by scrollState
        // itself.
        onLoadStop(view, scrollState);
    }

    /**
     * need override
     * @param view
     * @param firstVisibleItem
     * @param lastVisibleItem
     */
    public abstract void onLoadMore(AbsListView view, int firstVisibleItem, int lastVisibleItem);

    
    
    /**
     * need implement
     * @param view
     * @param scrollState
     */
    public abstract void onLoadStop(AbsListView view, int scrollState);

}
