/*
 * Flattens the stamp screen into one position range. Actions fill positions [0, A), stamps fill
 * [A, A+S), and an optional load-more row comes last. getItemViewType picks the type from those
 * boundaries. onCreateViewHolder builds a text row for actions and load-more, and a 72dp image
 * cell for stamps. onBindViewHolder fills each row and routes taps to the Listener. Binding the
 * last stamp while a next page exists asks the listener for more. Thumbnails download through
 * StampManager.connect into a cache shared by every instance.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;
import com.zenvovan.keyboard.sdk.http.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * スタンプ一覧. Rows: the recommended actions first, one per row, then the stamps in a grid. On the
 * first tab, once the list has no next page, a last row offers more stamps in the app.
 */
class StampAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    interface Listener {
        /** The "more in the app" row was tapped. */
        void onLoadMore();

        void onStampSelected(Stamp stamp);

        void onAction(StampAction action);

        /** The last stamp was shown while a next page exists. */
        void onReachEnd();
    }

    /**
     * StampLayoutManager also reads these values, giving stamps one grid span and other rows the
     * full width.
     */
    static final int TYPE_ACTION = 0;
    static final int TYPE_STAMP = 1;
    static final int TYPE_LOAD_MORE = 2;

    /**
     * Static, so every tab and adapter instance shares it. With LruCache's default sizing, each
     * bitmap counts as one, capping the cache at 64 thumbnails.
     */
    private static final LruCache<String, Bitmap> thumbnails = new LruCache<>(64);

    private final Context context;
    private final boolean isFirstTab;
    private final List<StampAction> actions = new ArrayList<>();
    private final List<Stamp> stamps = new ArrayList<>();
    /**
     * Decides both whether onReachEnd fires and whether the load-more row can appear.
     */
    private boolean hasNextPage;
    private Listener listener;

    StampAdapter(Context context, boolean isFirstTab) {
        this.context = context;
        this.isFirstTab = isFirstTab;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole stamp list, for a first page or a new query.
     */
    void setStamps(List<Stamp> stamps, boolean hasNextPage) {
        this.stamps.clear();
        this.stamps.addAll(stamps);
        this.hasNextPage = hasNextPage;
        notifyDataSetChanged();
    }

    /**
     * Appends a following page to the stamps already held.
     */
    void addStamps(List<Stamp> stamps, boolean hasNextPage) {
        this.stamps.addAll(stamps);
        this.hasNextPage = hasNextPage;
        // A full refresh is needed because the load-more row may appear or vanish as hasNextPage
        // changes.
        notifyDataSetChanged();
    }

    void setRecommends(List<StampAction> actions) {
        this.actions.clear();
        this.actions.addAll(actions);
        notifyDataSetChanged();
    }

    /**
     * Only stamps are counted; actions alone still read as empty.
     */
    boolean isEmpty() {
        return stamps.isEmpty();
    }

    private boolean showsLoadMore() {
        // Shown only on the first tab, once paging is done, with at least one stamp. For example,
        // A=2 and S=10 with no next page give 13 items, and position 12 is load-more.
        return isFirstTab && !hasNextPage && !stamps.isEmpty();
    }

    @Override
    public int getItemCount() {
        return actions.size() + stamps.size() + (showsLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 actions, positions 0 and 1 are actions. With 10 stamps, positions 2 to 11 are
        // stamps, and anything after is load-more.
        if (position < actions.size()) {
            return TYPE_ACTION;
        }
        return position < actions.size() + stamps.size() ? TYPE_STAMP : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        if (viewType == TYPE_STAMP) {
            AppCompatImageView imageView = new AppCompatImageView(parent.getContext());
            // Cells are 72dp tall, and MATCH_PARENT width fills the one grid span they get.
            int size = Math.round(72 * density);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = Math.round(4 * density);
            imageView.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(imageView) {};
        }
        // Any type other than TYPE_STAMP gets a 40dp centred text row, which serves both actions
        // and load-more.
        AppCompatTextView textView = new AppCompatTextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(40 * density)));
        textView.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(textView) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ACTION: {
                // Actions come first, so the position is already their index.
                final StampAction action = actions.get(position);
                ((AppCompatTextView) holder.itemView).setText(action.getLabel());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAction(action);
                        }
                    }
                });
                break;
            }
            case TYPE_STAMP: {
                // Subtracting the action count turns the position into a stamp index, e.g.
                // position 5 with 2 actions is stamp 3.
                int index = position - actions.size();
                final Stamp stamp = stamps.get(index);
                bindThumbnail((AppCompatImageView) holder.itemView, stamp);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onStampSelected(stamp);
                        }
                    }
                });
                // Fires whenever the last stamp is bound while more pages exist. Rebinding that
                // item fires it again, so the listener has to tolerate repeated calls.
                if (index == stamps.size() - 1 && hasNextPage && listener != null) {
                    listener.onReachEnd();
                }
                break;
            }
            default:
                ((AppCompatTextView) holder.itemView).setText(R.string.stamp_load_more);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                });
                break;
        }
    }

    /**
     * The thumbnail loads in the background; a recycled view keeps only the image of its current
     * stamp.
     */
    private void bindThumbnail(final AppCompatImageView imageView, Stamp stamp) {
        final String url = stamp.getThumbnailUrl();
        // The tag records which URL the view is meant to show now; the download callback checks
        // it.
        imageView.setTag(url);
        Bitmap cached = url == null ? null : thumbnails.get(url);
        // Sets the cached bitmap or null, so a recycled view never keeps the previous stamp's
        // image.
        imageView.setImageBitmap(cached);
        // No request is made when the image is cached or the URL is null or empty.
        if (cached != null || url == null || url.isEmpty()) {
            return;
        }
        // connect bypasses StampManager's generation check, so clear does not drop thumbnail
        // answers.
        StampManager.getInstance(context).connect(Method.GET, url, null, null, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                // A non-2xx answer or an undecodable body leaves the cell blank until it is bound
                // again.
                Bitmap bitmap = response.isSuccess() ? response.parseBitmap() : null;
                if (bitmap != null) {
                    // The bitmap is cached even if the view has moved on, so a later bind finds
                    // it.
                    thumbnails.put(url, bitmap);
                    // Applies the bitmap only if the view still shows this URL, not a stamp bound
                    // since.
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }
}
