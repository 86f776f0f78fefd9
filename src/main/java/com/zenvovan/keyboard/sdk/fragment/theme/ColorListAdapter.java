/*
 * Shows a row of 48dp colour swatches and keeps exactly one marked as selected, starting with the
 * first. A tap moves the selection, re-binds the old and new swatches, and reports the new colour
 * to the listener. getSelectedColor reads the current choice. The list passed in is held by
 * reference and read on every bind.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.widget.SelectColorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 色の選択リスト. 最初の色が選ばれた状態で始まり、タップした色が選択になります.
 */
class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ViewHolder> {

    interface ColorChangeListener {
        void onColorChanged(int color);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SelectColorView colorView;

        ViewHolder(SelectColorView colorView) {
            super(colorView);
            this.colorView = colorView;
        }
    }

    private final List<Integer> colors;
    /**
     * Starts at 0 so the first colour is selected. With an empty list the index is never read,
     * because getSelectedColor checks isEmpty first.
     */
    private int selectedPosition = 0;
    private ColorChangeListener colorChangeListener;

    ColorListAdapter(List<Integer> colors) {
        // A null list becomes an empty one, so getItemCount returns 0 and getSelectedColor returns
        // 0 instead of failing.
        this.colors = colors != null ? colors : new ArrayList<Integer>();
    }

    void setColorChangeListener(ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    /**
     * 0 (transparent) when the list is empty.
     */
    int getSelectedColor() {
        return colors.isEmpty() ? 0 : colors.get(selectedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectColorView view = new SelectColorView(parent.getContext());
        // 48dp is converted to pixels and rounded, e.g. 96px at density 2.0 or 144px at 3.0.
        int size = Math.round(48 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.colorView.setColor(colors.get(position));
        holder.colorView.setSelected(position == selectedPosition);
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bind, because items
                // can move after binding. NO_POSITION means the holder is no longer in the
                // adapter.
                int position = holder.getAdapterPosition();
                // A tap on the colour that is already selected does nothing, so the listener hears
                // only real changes.
                if (position == RecyclerView.NO_POSITION || position == selectedPosition) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = position;
                // Both rows must be re-bound so the previous swatch loses its mark and the new one
                // gains it.
                notifyItemChanged(previous);
                notifyItemChanged(position);
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(colors.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
