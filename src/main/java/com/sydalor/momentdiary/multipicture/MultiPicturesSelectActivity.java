/*
 * Shows the cached MediaStore list at once, then replaces it with the list LoadTask reads again
 * off the UI thread; queryMediaDataList also stores that fresh list in the cache for the next
 * opening. Ticks live in selectedList as URI strings, so they survive a new read as long as the
 * URI is still listed, and they are kept across recreation in the saved state. The grid adapter
 * redraws from mediaList and selectedList on each change.
 */
package com.sydalor.momentdiary.multipicture;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderAndFooterUIActivity;
import com.sydalor.momentdiary.utils.ImageHandler;
import com.sydalor.momentdiary.widget.Alert;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures (or videos, with extra media_file_type "video") of the device. Extra
 * max_pic_can_select caps how many may be ticked (24 when absent). OK returns RESULT_OK with the
 * ticked MediaStore URIs, in the order they were ticked, as the string list multi_pic_select.
 */
public class MultiPicturesSelectActivity extends SimpleHeaderAndFooterUIActivity {
    private static final int DEFAULT_MAX_PIC_CAN_SELECT = 24;
    /**
     * Same text as the result extra written in onOkBtnClick.
     */
    private static final String BUNDLE_SELECTED = "multi_pic_select";

    private int maxPicCanSelect;
    private boolean isVideo;
    private List<String> mediaList = new ArrayList<>();
    /**
     * An ArrayList because Bundle and Intent take ArrayList<String>; its order is tick order.
     */
    private ArrayList<String> selectedList = new ArrayList<>();
    private MediaGridAdapter adapter;
    private int cellSize;
    private LoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.multi_pictures_select_activity);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing key both give 24.
        maxPicCanSelect = extras != null ? extras.getInt("max_pic_can_select", DEFAULT_MAX_PIC_CAN_SELECT)
                : DEFAULT_MAX_PIC_CAN_SELECT;
        isVideo = extras != null && "video".equals(extras.getString("media_file_type"));
        setTitleText(isVideo ? R.string.multi_picture_title_select_video : R.string.multi_picture_title_select_picture);
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(BUNDLE_SELECTED) != null) {
            selectedList = savedInstanceState.getStringArrayList(BUNDLE_SELECTED);
        }

        int columns = getResources().getInteger(R.integer.thumbnailNumRow);
        // Square cells one column wide: for example, 1080 px across with 4 columns gives 270 px
        // cells.
        cellSize = getResources().getDisplayMetrics().widthPixels / columns;
        GridView grid = (GridView) findViewById(R.id.multiPicGrid);
        grid.setNumColumns(columns);
        adapter = new MediaGridAdapter();
        grid.setAdapter(adapter);
        // Clicks map through mediaList, which showList may swap; it notifies the grid in the same
        // step, so positions stay matched.
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(mediaList.get(position)));
        findViewById(R.id.multiPicOkBtn).setOnClickListener(v -> onOkBtnClick());

        // The cached list shows at once; a fresh read replaces it when done.
        List<String> cached = MultiPicCacheManager.getMediaDataList(isVideo);
        // With no cache yet the loading bar stays until LoadTask finishes.
        if (cached != null) {
            showList(cached);
        }
        loadTask = new LoadTask();
        loadTask.execute();
        updateSelectedCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(BUNDLE_SELECTED, selectedList);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from running after destruction; false lets a running
        // query finish, and it still updates the cache.
        loadTask.cancel(false);
        super.onDestroy();
    }

    private void toggle(String uri) {
        // Unticking is always allowed; a new tick at the cap shows a warning and changes nothing,
        // so with 24 ticked the 25th is refused.
        if (selectedList.contains(uri)) {
            selectedList.remove(uri);
        } else if (selectedList.size() >= maxPicCanSelect) {
            Alert.show(this, R.string.activities_and_multi_picture_msg_max_photo_warning,
                    R.string.activities_and_multi_picture_title_max_photo_warning);
            return;
        } else {
            selectedList.add(uri);
        }
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        ((TextView) findViewById(R.id.multiPicCountTxt)).setText(selectedList.size() + " / " + maxPicCanSelect);
    }

    private void onOkBtnClick() {
        // Nothing ticked returns RESULT_CANCELED with no data.
        if (selectedList.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra("multi_pic_select", selectedList);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    private void showList(List<String> list) {
        mediaList = list;
        // Ticked items that are gone from the device are dropped.
        selectedList.retainAll(list);
        adapter.notifyDataSetChanged();
        updateSelectedCount();
        findViewById(R.id.loadingBar).setVisibility(View.GONE);
        // The empty text shows only after a list has been received, and only when it has no
        // entries.
        findViewById(R.id.noImageTxt).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class LoadTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            // A failed query gives an empty list, not null, so showList always gets a list.
            return MultiPicCacheManager.queryMediaDataList(isVideo);
        }

        @Override
        protected void onPostExecute(List<String> list) {
            showList(list);
        }
    }

    private class MediaGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Size and video mark are set only when inflating; a recycled view keeps them, since
            // isVideo and cellSize do not change while the activity lives.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.multi_pictures_select_grid_item, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                view.findViewById(R.id.mediaVideoMark).setVisibility(isVideo ? View.VISIBLE : View.GONE);
            }
            String uri = mediaList.get(position);
            ImageHandler.showWithGlide(MultiPicturesSelectActivity.this, uri,
                    (ImageView) view.findViewById(R.id.mediaThumb), true);
            // Set on every call, since a recycled view may still show another item's tick.
            view.findViewById(R.id.mediaCheck).setVisibility(selectedList.contains(uri) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
