/*
 * Lists suggested keywords in a RecyclerView, with each row a single-line text view built in code.
 * Tapping a row passes that row's Keyword to the listener. setKeywords replaces the whole list and
 * setTextColor recolours every row, and both redraw all rows.
 */
package com.norbemex.sdk;

import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关键词的列表. Each row is one keyword, 35dp high.
 */
class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.ViewHolder> {

    interface OnItemClickListener {
        void onItemClick(Keyword keyword);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView textView;

        ViewHolder(AppCompatTextView textView) {
            super(textView);
            this.textView = textView;
        }
    }

    /**
     * Starts empty, so getItemCount is 0 until setKeywords runs.
     */
    private List<Keyword> keywords = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private ColorStateList textColors;

    void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    void setTextColor(ColorStateList colors) {
        textColors = colors;
        notifyDataSetChanged();
    }

    void setKeywords(List<Keyword> keywords) {
        // Copies the list, so later changes to the caller's list don't show until setKeywords is
        // called again.
        this.keywords = new ArrayList<>(keywords);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatTextView textView = new AppCompatTextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        // dp sizes are scaled by screen density; at density 2.0 a row is 70 px high with 24 px
        // padding on each side.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(35 * density)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(Math.round(12 * density), 0, Math.round(12 * density), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine(true);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Keyword keyword = keywords.get(position);
        holder.textView.setText(keyword.getWord());
        // When no colour was ever set, the text view keeps its default colour.
        if (textColors != null) {
            holder.textView.setTextColor(textColors);
        }
        // The listener is read at click time, so one set after binding still gets clicks, and the
        // keyword passed is the one bound to this row.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(keyword);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }
}
