/*
 * Shows the diary pictures as a grid of square cells and opens a full-screen pager on a tap.
 * onCreate either reuses a fully loaded LazyImageList kept across a configuration change or starts
 * a new background load. The listener calls showImages once loading completes, and showImages
 * binds an adapter that reads straight from that list. onDestroy cancels the load and closes the
 * pager dialog, so neither outlives the screen.
 */
package com.sydalor.momentdiary.imageviewer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderAndFooterUIActivity;
import com.sydalor.momentdiary.diary.AttachedImageDiaryFilter;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;
import com.sydalor.momentdiary.utils.ImageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The album: every diary picture in a grid; a tap shows the pictures full screen from the tapped
 * one on.
 */
public class ImageViewerActivity extends SimpleHeaderAndFooterUIActivity {

    private LazyImageList lazyImageList;
    private int cellSize;

    /**
     * onUpdate ignores each batch; the grid appears only once the whole list is in.
     */
    private LazyImageList.OnListUpdateListener listUpdateListener = new LazyImageList.OnListUpdateListener() {
        @Override
        public void onUpdate(LazyImageList list, int index, int total) {
        }

        @Override
        public void onComplete(LazyImageList list) {
            showImages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.imageviewer_activity_image_viewer);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.imageviewer_title);
        // Integer division gives each cell an equal share of the screen width. For example, a
        // 1080-pixel-wide screen with thumbnailNumRow 4 gets 270-pixel cells, and any remainder
        // pixels are left over.
        cellSize = getResources().getDisplayMetrics().widthPixels / getResources().getInteger(R.integer.thumbnailNumRow);

        // A list kept across a configuration change is shown at once; otherwise it is loaded.
        lazyImageList = (LazyImageList) getLastNonConfigurationInstance();
        if (lazyImageList != null) {
            showImages();
        } else {
            lazyImageList = new LazyImageList(new AttachedImageDiaryFilter());
            lazyImageList.setUpdateListener(listUpdateListener);
            lazyImageList.load();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling also clears the list's listener, so a load still running after the screen is
        // gone never calls showImages.
        lazyImageList.cancel();
        MultiPictureDialogManager.dismissDialog();
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only a finished list is kept. A partial list would be shown as if it were complete,
        // because onCreate shows any kept list at once.
        return lazyImageList.isLoaded() ? lazyImageList : null;
    }

    private void showImages() {
        findViewById(R.id.loadingBar).setVisibility(View.GONE);
        GridView imageViewer = (GridView) findViewById(R.id.imageViewer);
        if (lazyImageList.size() > 0) {
            imageViewer.setNumColumns(getResources().getInteger(R.integer.thumbnailNumRow));
            imageViewer.setAdapter(new AlbumAdapter());
            imageViewer.setOnItemClickListener((parent, view, position, id) -> showPicture(position));
        } else {
            findViewById(R.id.noImageTxt).setVisibility(View.VISIBLE);
            imageViewer.setVisibility(View.GONE);
        }
    }

    private void showPicture(int position) {
        List<String> uris = new ArrayList<>();
        // The pager gets every picture's URI in list order, so the tapped grid position is also
        // the page index passed to showDialog.
        for (DiaryImage diaryImage : lazyImageList) {
            uris.add(diaryImage.getUri());
        }
        MultiPictureDialogManager.setupMultiPicPagerDialog(this, uris, false, null);
        MultiPictureDialogManager.showDialog(position);
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lazyImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return lazyImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            // Only a fresh cell needs its scale type and square size set, since a recycled one
            // already has them; the picture itself is loaded into every cell on every call.
            if (imageView == null) {
                imageView = new ImageView(ImageViewerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            }
            ImageHandler.showWithGlide(ImageViewerActivity.this, lazyImageList.get(position).getUri(), imageView, true);
            return imageView;
        }
    }
}
