package com.sydalor.momentdiary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.imageviewer.DiaryMedia;
import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;
import com.sydalor.momentdiary.utils.ImageHandler;

import java.util.List;

/**
 * Thumbnail grid of one diary group's pictures and videos, COLUMNS to a row. A tap opens the
 * group in the picture pager at the tapped item, with the rotate buttons reporting to the
 * listener set by setOnPicOptionClickListener.
 */
public class GridImageView extends TableLayout {
    private static final int COLUMNS = 4;
    private static final int CELL_DP = 72;
    private static final int MARGIN_DP = 2;

    private String cellGroupId;
    private List<?> contents;
    private MultiPicPagerDialog.OnPicOptionClickListener onPicOptionClickListener;

    public GridImageView(Context context) {
        super(context);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellGroupId(String cellGroupId) {
        this.cellGroupId = cellGroupId;
    }

    public void setOnPicOptionClickListener(MultiPicPagerDialog.OnPicOptionClickListener listener) {
        this.onPicOptionClickListener = listener;
    }

    /**
     * Replaces the cells.
     *
     * @param contents   the group's items in group order: DiaryMedia (a diary that is not a picture
     *                   or video gets no cell) or the URI strings of the pictures; a position
     *                   reported to the listener is the index in this list
     * @param thumbnails the thumbnail URI of each item, at the same index
     */
    public void addContent(List<?> contents, List<String> thumbnails) {
        this.contents = contents;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int cellSize = (int) (CELL_DP * density);
        int margin = (int) (MARGIN_DP * density);

        TableRow row = null;
        int cellsInRow = COLUMNS;
        for (int i = 0; i < contents.size() && i < thumbnails.size(); i++) {
            Object item = contents.get(i);
            if (item instanceof DiaryMedia && !isMediaFile((DiaryMedia) item)) {
                continue;
            }
            if (cellsInRow == COLUMNS) {
                row = new TableRow(getContext());
                addView(row);
                cellsInRow = 0;
            }
            TableRow.LayoutParams params = new TableRow.LayoutParams(cellSize, cellSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(makeCell(i, item, thumbnails.get(i)), params);
            cellsInRow++;
        }
    }

    private View makeCell(final int position, Object item, String thumbnail) {
        FrameLayout cell = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageHandler.showWithGlide(getContext(), thumbnail, imageView, true);

        if (item instanceof DiaryMedia && ((DiaryMedia) item).isVideo()) {
            TextView playMark = new TextView(getContext());
            playMark.setText(R.string.multi_picture_play_mark);
            playMark.setTextColor(0xffffffff);
            cell.addView(playMark, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        cell.setOnClickListener(v -> {
            MultiPictureDialogManager.setupMultiPicPagerDialog(getContext(), contents, false,
                    onPicOptionClickListener, cellGroupId);
            MultiPictureDialogManager.showDialog(position);
        });
        return cell;
    }

    private static boolean isMediaFile(DiaryMedia media) {
        return media.getCategory() != null && media.getCategory().isMediaFile();
    }
}
