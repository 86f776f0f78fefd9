/*
 * A stamp-picker panel: a RecyclerView whose adapter is built in isFirstTab, plus a progress bar
 * and a reload button that track requests made to the StampManager instance. loadList first
 * refreshes recommendations when the adapter already has content, then requests the first page
 * with a null query. The returned pageInfo and the query are kept so that loadNextPage can ask for
 * later pages when the adapter reports reaching the end. loadingState decides whether such a page
 * request may start. Adapter callbacks are forwarded to eventListener, and the adapter is unset
 * and restored as the view leaves and rejoins a window.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.http.LoadingState;

import java.util.List;

public class StampListView extends LinearLayout {

    private StampLayoutManager layoutManager;
    private StampAdapter adapter;
    private StampManager stampRepository;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppCompatEditText queryEditText;
    private AppCompatImageView reloadButton;
    /**
     * Gate for paging; it starts as EMPTY, so onReachEnd does nothing until the first load
     * settles.
     */
    private LoadingState loadingState;
    /**
     * Metadata of the last page received, supplying hasMore and the next cursor; null until a
     * first load succeeds.
     */
    private StampManager.PageInfo pageInfo;
    /**
     * Query of the first-page request, reused by loadNextPage so that later pages match the first.
     */
    private String query;
    /**
     * The same list object passed to showStamps; appendStamps adds later pages into it.
     */
    private List<Stamp> stamps;
    private StampListener eventListener;

    public StampListView(Context context) {
        this(context, null);
    }

    public StampListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StampListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root adds the layout's children here, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.stamp_list_view, this);

        loadingState = LoadingState.EMPTY;
        stampRepository = StampManager.getInstance(context);
        recyclerView = findViewById(R.id.stamp_list_recycler_view);
        progressBar = findViewById(R.id.stamp_list_progress_bar);
        progressBar.setVisibility(GONE);
        reloadButton = findViewById(R.id.stamp_list_reload_button);
        reloadButton.setVisibility(GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload reruns the whole loadList sequence, not only the request that failed.
                loadList();
            }
        });
        queryEditText = findViewById(R.id.stamp_list_query_edit_text);

        layoutManager = new StampLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setEventListener(StampListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Creates and wires the adapter, so it must run before loadList or setRecommends, which both
     * use the adapter. The flag only goes to StampAdapter; the search field is hidden either way.
     */
    public void isFirstTab(boolean isFirstTab) {
        queryEditText.setVisibility(GONE);
        adapter = new StampAdapter(getContext(), isFirstTab);
        adapter.setListener(new StampAdapter.Listener() {
            @Override
            public void onLoadMore() {
                if (eventListener != null) {
                    eventListener.onLoadMore();
                }
            }

            @Override
            public void onStampSelected(Stamp stamp) {
                if (eventListener != null) {
                    eventListener.onStampSelected(stamp);
                }
            }

            @Override
            public void onAction(StampAction action) {
                if (eventListener != null) {
                    eventListener.onAction(action);
                }
            }

            @Override
            public void onReachEnd() {
                // Only settled states start a page request: LOADING is skipped so repeated
                // end-of-list events send no duplicate requests, and EMPTY is skipped before any
                // first load. After FAILURE, reaching the end again retries.
                switch (loadingState) {
                    case SUCCESS:
                    case FAILURE:
                        if (pageInfo != null) {
                            loadNextPage();
                        }
                        break;
                }
            }
        });
        // The layout manager and the RecyclerView always get the same adapter, and the attach and
        // detach handlers keep them paired.
        layoutManager.setAdapter(adapter);
        recyclerView.setAdapter(adapter);
    }

    public void setRecommends(final List<Stamp> stamps){
        // The given stamps are shown after the recommendation request finishes, whether it
        // succeeded or failed; hasNextPage is false and pageInfo is left as it was.
        fetchRecommends(new Runnable() {
            @Override
            public void run() {
                showStamps(stamps, false);
            }
        });
    }
    private void showStamps(List<Stamp> stamps, boolean hasNextPage) {
        this.stamps = stamps;
        adapter.setStamps(stamps, hasNextPage);
    }

    private void appendStamps(List<Stamp> stamps, boolean hasNextPage) {
        this.stamps.addAll(stamps);
        adapter.addStamps(stamps, hasNextPage);
    }

    private void fetchRecommends(final Runnable done) {

        // Fallback name sent when no listener has been set.
        String packName = "Unknown package name";
        if (eventListener != null) packName = eventListener.getPackageName();

        progressBar.setVisibility(VISIBLE);
        reloadButton.setVisibility(GONE);

        stampRepository.getRecommends(packName, new StampManager.RecommendCallback() {

            @Override
            public void onSuccess(List<StampAction> actions) {
                progressBar.setVisibility(GONE);
                adapter.setRecommends(actions);
                // done runs after both success and failure, so the follow-up step always happens.
                if (null != done) done.run();
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(GONE);
                reloadButton.setVisibility(VISIBLE);
                if (null != done) done.run();
            }

        });
    }

    public void loadList() {
        // An empty adapter gets only the stamp list; otherwise recommendations are refreshed first
        // and the first page is loaded once that request finishes.
        if (adapter.isEmpty()) {
            loadStamps(null);
        } else {
            fetchRecommends(new Runnable() {
                @Override
                public void run() {
                    loadStamps(null);
                }
            });
        }
    }

    private void loadStamps(String query) {
        this.query = query;

        progressBar.setVisibility(VISIBLE);
        reloadButton.setVisibility(GONE);

        loadingState = LoadingState.LOADING;
        // Cursor 0 asks for the first page, and its result replaces the whole list through
        // showStamps.
        stampRepository.getStamps(0, query, new StampManager.PageCallback() {
            @Override
            public void onSuccess(StampManager.PageInfo pageInfo, List<Stamp> stamps) {
                progressBar.setVisibility(GONE);
                loadingState = LoadingState.SUCCESS;
                StampListView.this.pageInfo = pageInfo;
                showStamps(stamps, pageInfo.hasMore());
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(GONE);
                reloadButton.setVisibility(VISIBLE);
                loadingState = LoadingState.FAILURE;
            }
        });
    }

    private void loadNextPage() {
        // Does nothing once the server has reported no more pages, leaving loadingState as it was.
        if (pageInfo.hasMore()) {
            loadingState = LoadingState.LOADING;
            stampRepository.getStamps(pageInfo.getNextCursor(), query, new StampManager.PageCallback() {

                @Override
                public void onSuccess(StampManager.PageInfo pageInfo, List<Stamp> stamps) {
                    // Later pages show neither the progress bar nor the reload button; a failure
                    // only sets FAILURE, so the next end-of-list event retries.
                    loadingState = LoadingState.SUCCESS;
                    StampListView.this.pageInfo = pageInfo;
                    appendStamps(stamps, pageInfo.hasMore());
                }

                @Override
                public void onFailure() {
                    loadingState = LoadingState.FAILURE;
                }

            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the search field has focus, every touch is consumed here and none reaches the
        // children.
        if (queryEditText.hasFocus()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter is removed from both holders when the view leaves the window;
        // onAttachedToWindow puts it back only if isFirstTab has created one.
        layoutManager.setAdapter(null);
        recyclerView.setAdapter(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recyclerView.getAdapter() == null && adapter != null){
            layoutManager.setAdapter(adapter);
            recyclerView.setAdapter(adapter);
        }
    }
}
