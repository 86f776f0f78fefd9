/*
 * Builds the grid cells of a sticker tab, each an ImageView showing the sticker's image from
 * StickerBizLogic and tagged with its Sticker; updateStickers swaps the whole list with a single
 * refresh.
 */
package com.sydalor.momentdiary.shop.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sydalor.momentdiary.utils.injection.Injection;

import java.util.List;

/**
 * Grid cells of a sticker tab: one image per sticker. Each cell carries its Sticker as its tag,
 * which the grid's click listeners read.
 */
public class SickerTabArrayAdapter extends ArrayAdapter<Sticker> {

    private static final int CELL_DP = 64;

    private final StickerBizLogic stickerBizLogic = Injection.getBean(StickerBizLogic.class);

    public SickerTabArrayAdapter(Context context, int textViewResourceId, List<Sticker> stickers) {
        super(context, textViewResourceId, stickers);
    }

    /**
     * Shows these stickers instead of the current ones.
     */
    public void updateStickers(List<Sticker> stickers) {
        // Turning notify off stops clear and addAll from each redrawing the grid, so only the
        // notifyDataSetChanged below refreshes it.
        setNotifyOnChange(false);
        clear();
        addAll(stickers);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(getContext());
            // Converts 64dp to pixels for a square cell, e.g. density 2.0 gives 128 by 128; the
            // cast drops any fraction.
            int size = (int) (CELL_DP * getContext().getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Sticker sticker = getItem(position);
        imageView.setImageDrawable(stickerBizLogic.getStickerDrawable(sticker));
        // Set on every bind, reused cells included, so a click reads this position's sticker and
        // not the one shown before.
        imageView.setTag(sticker);
        return imageView;
    }
}
