/*
 * Grid adapter that shows diary images with a check mark and keeps the checked positions in the
 * order they were tapped. getView binds each cell and stores its current position in a ViewHolder.
 * The shared click listener reads that holder and toggles the check, enforcing the selection
 * limit. Each toggle also updates the "remaining" counter TextView. The activity reads the
 * selection through getCheckedDiaryImage and saves or restores it as a list of positions.
 */
package com.sydalor.momentdiary.tolot;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.imageviewer.DiaryImage;
import com.sydalor.momentdiary.utils.ImageHandler;
import com.sydalor.momentdiary.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class TolotImageViewerAdapter extends BaseAdapter {
    // maximum number of images that can be selected for a photo book
    private final int MAX_DIARY_IMAGES_NUM = 31;

    private int size;
    private Context context;
    /**
     * Holds positions in tap order, so getCheckedDiaryImage returns images in that order rather
     * than grid order.
     */
    private ArrayList<Integer> checkedPositionList = new ArrayList<Integer>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private TextView checkedDiaryNum;
    private List<DiaryImage> imageList;

    /**
     * Any list of DiaryImage can be passed, including the LazyImageList used by TolotActivity, and
     * the adapter keeps a reference to it rather than a copy.
     */
    public TolotImageViewerAdapter(Context aContext, ArrayList<DiaryImage> aImageList, TextView aCheckedNum) {
        context = aContext;
        imageList = aImageList;
        checkedDiaryNum = aCheckedNum;

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(20))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        refreshImageSize();
    }

    public void refreshImageSize() {
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Cell size is the screen width divided by the thumbnailNumRow resource; for example, a
        // 1080-pixel width with 3 per row gives 360.
        size = wm.getDefaultDisplay().getWidth() / App.getContext().getResources().getInteger(R.integer.thumbnailNumRow);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int aPosition) {
        return imageList.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    @Override
    public View getView(final int aPosition, View aConvertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new cell is inflated only when no view is recycled; recycled cells reuse their
        // ViewHolder and the click listener attached once here.
        if (aConvertView == null) {
            aConvertView = inflater.inflate(R.layout.tolot_activity_tolot_grid_item, parent, false);

            holder = new ViewHolder();
            holder.imageview = (ImageView) aConvertView.findViewById(R.id.imageDiary);
            holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.checkbox = (ImageView) aConvertView.findViewById(R.id.checkDiary);
            holder.imageview.setOnClickListener(checkImage_OnClickListener);
            aConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) aConvertView.getTag();
        }

        // The position is rewritten on every bind so that, after recycling, a click acts on the
        // image now shown rather than the one the view held before.
        holder.position = aPosition;
        // The check mark's visibility is set from checkedPositionList, so it is correct for
        // recycled views.
        if (checkedPositionList.contains(holder.position)) {
            Log.d("TolotImageView", "position = " + checkedPositionList.indexOf(holder.position));
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        ImageHandler.showWithGlide(context, imageList.get(aPosition).getUri(), holder.imageview, true);

        return aConvertView;
    }

    private View.OnClickListener checkImage_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click arrives on the ImageView, so its parent, the cell root that carries the
            // ViewHolder tag, is used to find the holder.
            view = (View) view.getParent();
            ViewHolder holder = null;
            boolean isChecked = false;

            if (view != null) {
                holder = (ViewHolder) view.getTag();
                // The checked state is read from the check mark's visibility, which getView keeps
                // in step with checkedPositionList.
                isChecked = holder.checkbox.getVisibility() == View.VISIBLE;

                if (holder != null) {
                    // At the limit, new checks are refused with a toast, but unchecking still
                    // works.
                    if ((checkedPositionList.size() >= MAX_DIARY_IMAGES_NUM) && !isChecked) {
                        Toast.makeText(context, R.string.tolot_msg_cannot_select_any_more, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (isChecked) {
                        holder.checkbox.setVisibility(View.GONE);
                        // The Integer cast makes this remove(Object), which removes the position
                        // by value rather than by index.
                        checkedPositionList.remove((Integer) holder.position);
                    } else {
                        holder.checkbox.setVisibility(View.VISIBLE);
                        checkedPositionList.add((Integer) holder.position);
                    }
                }
            }

            // update remaining selectable count
            checkedDiaryNum.setText("" + (MAX_DIARY_IMAGES_NUM - checkedPositionList.size()));
        }
    };

    private static class ViewHolder {
        ImageView imageview;
        ImageView checkbox;
        int position;

        public ViewHolder() {
            imageview = null;
            checkbox = null;
        }
    }

    public int getCheckedDiaryImageNum() {
        return checkedPositionList.size();
    }

    public List<DiaryImage> getCheckedDiaryImage() {
        List<DiaryImage> lstDiaryImage = new ArrayList<DiaryImage>();

        for (int idx : checkedPositionList) {
            // Each stored position indexes imageList, so positions only make sense for the list
            // this adapter was built with.
            lstDiaryImage.add(imageList.get(idx));
        }

        return lstDiaryImage;
    }

    public ArrayList<Integer> getCheckedList() {
        // Returns the adapter's own list, not a copy, and this is the list the activity stores in
        // its saved state.
        return this.checkedPositionList;
    }

    public void setCheckedList(ArrayList<Integer> aCheckedlist) {
        this.checkedPositionList = aCheckedlist;
    }
}
