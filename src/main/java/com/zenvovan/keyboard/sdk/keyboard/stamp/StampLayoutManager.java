/*
 * Lays StampAdapter rows on a 4-column grid: stamp cells take one span, and action and load-more
 * rows take all four. setAdapter must receive the adapter the RecyclerView uses; until then every
 * row spans the full width.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * スタンプは4列のグリッド、それ以外の行は全幅で並べます.
 */
class StampLayoutManager extends GridLayoutManager {
    private static final int SPAN_COUNT = 4;

    private StampAdapter adapter;

    StampLayoutManager(Context context) {
        super(context, SPAN_COUNT);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter == null || position >= adapter.getItemCount()) {
                    return SPAN_COUNT;
                }
                return adapter.getItemViewType(position) == StampAdapter.TYPE_STAMP ? 1 : SPAN_COUNT;
            }
        });
    }

    void setAdapter(StampAdapter adapter) {
        this.adapter = adapter;
    }
}
