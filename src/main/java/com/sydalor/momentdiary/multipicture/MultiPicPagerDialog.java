/*
 * Shows a list of items as full-screen pages and sends every button press to the listener. The
 * item list is a private copy; setItems only swaps it, and setPosition then sets a fresh
 * PicPagerAdapter so every page is decoded again and the page count, page text and rotation
 * buttons match the new list. Each page is a FrameLayout holding an ImageView decoded by
 * decodePicture to about screen size, with a play mark added for videos. The groupId field, when
 * set, overrides the group each DiaryMedia carries.
 */
package com.sydalor.momentdiary.multipicture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.imageviewer.DiaryMedia;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the pictures of one diary group. An item is either a picture URI string
 * or a DiaryMedia (picture or video of a diary); a video page plays on tap. With a listener the
 * dialog offers rotation, and with the control panel also add, share and delete; each button
 * reports the page's position (the index in the item list) to the listener and then calls
 * onPicEditUpdate, where the listener refreshes this dialog through MultiPictureDialogManager.
 */
public class MultiPicPagerDialog extends Dialog {

    /**
     * The mode passed to onPicEditUpdate, so the listener can tell which button led to the
     * refresh; share sends no mode.
     */
    public enum PHOTO_EDIT_MODE {
        ADD,
        DEL,
        ROT_LEF,
        ROT_RIGHT
    }

    /**
     * position is the pager page, which is the index into the list from the constructor or the
     * last setItems; groupId comes from getGroupId and is null when no group was set and the item
     * is not a DiaryMedia.
     */
    public interface OnPicOptionClickListener {
        void onPicAdd(String groupId);

        void onPicShare(String groupId, int position);

        void onPicDel(String groupId, int position);

        void onPicRotLeft(String groupId, int position);

        void onPicRotRight(String groupId, int position);

        void onPicEditUpdate(PHOTO_EDIT_MODE mode, String groupId, int position);
    }

    private final InternalStorageManager internalStorageManager = Injection.getBean(InternalStorageManager.class);
    private final OnPicOptionClickListener listener;
    /**
     * Each entry is a DiaryMedia, a picture URI given as any object whose toString is the URI, or
     * null, which gives a blank page.
     */
    private List<?> items;
    private String groupId;

    private ViewPager pager;
    private TextView pageTxt;
    private View rotLeftBtn;
    private View rotRightBtn;

    public MultiPicPagerDialog(Context context, List<?> items, boolean isShowControlPanel,
                               OnPicOptionClickListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A copy, so later changes to the caller's list do not reach the pager until setItems is
        // called.
        this.items = new ArrayList<>(items);
        this.listener = listener;

        setContentView(R.layout.multi_pic_pager_dialog);
        pager = (ViewPager) findViewById(R.id.picPager);
        pageTxt = (TextView) findViewById(R.id.picPageTxt);
        rotLeftBtn = findViewById(R.id.picRotLeftBtn);
        rotRightBtn = findViewById(R.id.picRotRightBtn);

        findViewById(R.id.picCloseBtn).setOnClickListener(v -> dismiss());
        // Without a listener the whole panel is hidden, so the handlers below, which call the
        // listener, cannot be reached when it is null.
        findViewById(R.id.picControlPanel).setVisibility(listener != null ? View.VISIBLE : View.GONE);
        // The control panel flag hides only add, share and delete; rotation stays whenever there
        // is a listener.
        int panelVisibility = isShowControlPanel ? View.VISIBLE : View.GONE;
        findViewById(R.id.picAddBtn).setVisibility(panelVisibility);
        findViewById(R.id.picShareBtn).setVisibility(panelVisibility);
        findViewById(R.id.picDelBtn).setVisibility(panelVisibility);

        // Rotation first asks the listener to rotate, then to refresh; both get the same position,
        // so the refresh can stay on the rotated page.
        rotLeftBtn.setOnClickListener(v -> {
            int position = pager.getCurrentItem();
            listener.onPicRotLeft(getGroupId(position), position);
            listener.onPicEditUpdate(PHOTO_EDIT_MODE.ROT_LEF, getGroupId(position), position);
        });
        rotRightBtn.setOnClickListener(v -> {
            int position = pager.getCurrentItem();
            listener.onPicRotRight(getGroupId(position), position);
            listener.onPicEditUpdate(PHOTO_EDIT_MODE.ROT_RIGHT, getGroupId(position), position);
        });
        // Add reports the current page's group and position; the refresh that follows shows the
        // last page.
        findViewById(R.id.picAddBtn).setOnClickListener(v -> {
            int position = pager.getCurrentItem();
            listener.onPicAdd(getGroupId(position));
            listener.onPicEditUpdate(PHOTO_EDIT_MODE.ADD, getGroupId(position), position);
        });
        // Share only reports; no onPicEditUpdate follows, so the pages are not rebuilt.
        findViewById(R.id.picShareBtn).setOnClickListener(v -> {
            int position = pager.getCurrentItem();
            listener.onPicShare(getGroupId(position), position);
        });
        // Deletion goes through a confirmation; the page is read only when OK is pressed, and
        // cancel changes nothing.
        findViewById(R.id.picDelBtn).setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setTitle(R.string.multi_picture_alert_title_delete_pic)
                .setMessage(R.string.multi_picture_alert_msg_delete_pic)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int position = pager.getCurrentItem();
                    listener.onPicDel(getGroupId(position), position);
                    listener.onPicEditUpdate(PHOTO_EDIT_MODE.DEL, getGroupId(position), position);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());

        // Keeps the page text and rotation buttons in step when the user swipes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageInfo();
            }
        });
        // Sets the first adapter on page 0, which also fills the page text.
        setPosition(0);
    }

    /**
     * The group reported to the listener; without it, a DiaryMedia item reports its own group.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setItems(List<?> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Rebuilds every page, so edited files are read again, and shows the given page (clamped to
     * the last one).
     */
    public void setPosition(int position) {
        pager.setAdapter(new PicPagerAdapter());
        // Clamps into the list: position 5 with 3 items gives 2; with no items min gives -1 and
        // max turns it into 0.
        pager.setCurrentItem(Math.max(0, Math.min(position, items.size() - 1)), false);
        updatePageInfo();
    }

    private String getGroupId(int position) {
        // The size check keeps an out-of-range position from throwing; that case, and any
        // non-DiaryMedia item, falls through to the null group.
        if (groupId == null && position < items.size() && items.get(position) instanceof DiaryMedia) {
            return ((DiaryMedia) items.get(position)).getGroupId();
        }
        return groupId;
    }

    private void updatePageInfo() {
        int position = pager.getCurrentItem();
        // An empty list reads "0 / 0" rather than "1 / 0".
        pageTxt.setText((items.isEmpty() ? 0 : position + 1) + " / " + items.size());
        // A video cannot be rotated.
        int rotVisibility = position < items.size() && isVideo(items.get(position)) ? View.GONE : View.VISIBLE;
        rotLeftBtn.setVisibility(rotVisibility);
        rotRightBtn.setVisibility(rotVisibility);
    }

    /**
     * Only a DiaryMedia can be a video; URI strings are always treated as pictures.
     */
    private static boolean isVideo(Object item) {
        return item instanceof DiaryMedia && ((DiaryMedia) item).isVideo();
    }

    /**
     * Reads a picture scaled down to about the screen size. A missing or unreadable file gives
     * null.
     */
    private Bitmap decodePicture(Uri uri) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The longer screen side is the limit for both dimensions, so a picture keeps enough
        // pixels whether the screen is upright or turned.
        int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; a stream that cannot be opened or decoded gives no
        // positive size and returns null below.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Doubles the sample size while halving again would still leave a side of at least
        // maxSize. Example: 4000 x 3000 with maxSize 1920: 4000 / 2 = 2000 >= 1920 gives 2, then
        // 4000 / 4 = 1000 and 3000 / 4 = 750 stop it, so the picture is decoded at 2000 x 1500.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxSize
                || options.outHeight / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The second pass opens a new stream, since decode closed the first.
        Bitmap bitmap = decode(uri, options);
        // Only file URIs get the angle that BitmapUtil reads from the file; content URIs are shown
        // as decoded.
        int degrees = "file".equals(uri.getScheme()) ? BitmapUtil.toDegrees(BitmapUtil.getOrientation(new File(uri.getPath()))) : 0;
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy is filtered; for 90 or 270 degrees its width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Opens through the ContentResolver, so both file and content URIs work; the stream is closed
     * on return, and an open or decode failure is logged and gives null.
     */
    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * A new instance is set on each setPosition, so pages are never reused across edits.
     */
    private class PicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = items.get(position);
            FrameLayout page = new FrameLayout(getContext());
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A video page shows the thumbnail file stored under the item's backup id, with a play
            // mark centred over it; tapping swaps in a player.
            if (isVideo(item)) {
                String backupId = ((DiaryMedia) item).getBackupId();
                imageView.setImageBitmap(decodePicture(
                        Uri.fromFile(internalStorageManager.getDiaryThumbnailFile(backupId))));
                TextView playMark = new TextView(getContext());
                playMark.setText(R.string.multi_picture_play_mark);
                playMark.setTextSize(48);
                playMark.setTextColor(0xffffffff);
                page.addView(playMark, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                page.setOnClickListener(v -> playVideo(page, ((DiaryMedia) item).getFile()));
            } else if (item instanceof DiaryMedia) {
                imageView.setImageBitmap(decodePicture(Uri.fromFile(((DiaryMedia) item).getFile())));
            } else if (item != null) {
                // Any other item is parsed from its text as a URI; a null item leaves the page
                // blank.
                imageView.setImageBitmap(decodePicture(Uri.parse(item.toString())));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Replaces the thumbnail and mark with a VideoView and starts it; clearing the click
         * listener first keeps further taps from adding another player. Once the pager destroys
         * this page, or setPosition rebuilds the adapter, it comes back as a thumbnail.
         */
        private void playVideo(FrameLayout page, File videoFile) {
            page.setOnClickListener(null);
            page.removeAllViews();
            VideoView videoView = new VideoView(getContext());
            page.addView(videoView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            videoView.setVideoPath(videoFile.getPath());
            videoView.start();
        }
    }
}
