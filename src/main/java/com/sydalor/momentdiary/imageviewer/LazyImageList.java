package com.sydalor.momentdiary.imageviewer;

import android.os.AsyncTask;

import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of every diary the filter selects (each member of a group, newest first), loaded
 * in the background. Only pictures whose file is on this device are listed. Items are added on
 * the main thread in batches; the listener hears of each batch and of the end.
 */
public class LazyImageList extends ArrayList<DiaryImage> {
    private static final long serialVersionUID = -2185306633950327467L;

    private static final int BATCH_SIZE = 30;

    public interface OnListUpdateListener {
        /**
         * @param index number of items in the list after this batch
         * @param total number of diaries being loaded
         */
        void onUpdate(LazyImageList list, int index, int total);

        void onComplete(LazyImageList list);
    }

    /**
     * A loaded list handed from one screen to the next; taken (and cleared) by getTmpCache.
     */
    private static LazyImageList tmpCache;

    private final DiaryFilter filter;
    private transient OnListUpdateListener updateListener;
    private transient LoadTask task;
    private transient boolean loaded;

    public LazyImageList(DiaryFilter filter) {
        this.filter = filter;
    }

    public static synchronized LazyImageList getTmpCache() {
        LazyImageList cache = tmpCache;
        tmpCache = null;
        return cache;
    }

    public static synchronized void setTmpCache(LazyImageList list) {
        tmpCache = list;
    }

    public void setUpdateListener(OnListUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Starts loading. A second call while loading does nothing.
     */
    public void load() {
        if (task != null) {
            return;
        }
        task = new LoadTask();
        task.execute();
    }

    /**
     * Whether a load ran to its end, so that the list holds every image.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Stops loading; the listener hears nothing more.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(false);
        }
        updateListener = null;
    }

    private class LoadTask extends AsyncTask<Void, List<DiaryImage>, Void> {
        private int total;

        @Override
        protected Void doInBackground(Void... params) {
            List<Diary> diaries = DiaryBizLogic.getInstance()
                    .findDiariesWithoutGrouping(filter, DBUtils.Order.DESCEND, 0);
            total = diaries.size();
            List<DiaryImage> batch = new ArrayList<>(BATCH_SIZE);
            for (Diary diary : diaries) {
                if (isCancelled()) {
                    return null;
                }
                DiaryImage image = new DiaryImage();
                image.setBackupId(diary.getBackupId());
                image.setGroupId(diary.getGroupId());
                if (image.getFile().exists()) {
                    batch.add(image);
                }
                if (batch.size() == BATCH_SIZE) {
                    publishProgress(batch);
                    batch = new ArrayList<>(BATCH_SIZE);
                }
            }
            if (!batch.isEmpty()) {
                publishProgress(batch);
            }
            return null;
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(List<DiaryImage>... batches) {
            for (List<DiaryImage> batch : batches) {
                addAll(batch);
            }
            if (updateListener != null) {
                updateListener.onUpdate(LazyImageList.this, size(), total);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            loaded = true;
            if (updateListener != null) {
                updateListener.onComplete(LazyImageList.this);
            }
        }
    }
}
