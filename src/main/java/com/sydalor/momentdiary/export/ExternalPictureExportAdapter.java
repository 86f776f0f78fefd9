/*
 * Backs the export grid. It holds the diary image list and the positions the user has ticked,
 * draws each cell with its tick mark shown or hidden, and reports the ticked images. getView
 * reuses cell views through a ViewHolder that carries the current position. The shared click
 * listener flips both that position in checkedPositionList and the tick's visibility. The activity
 * reads the selection through getNumberOfChoosedImage and getCheckedDiaryImage and resets it with
 * removeAllCheckedPosition.
 */
package com.sydalor.momentdiary.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.imageviewer.DiaryImage;
import com.sydalor.momentdiary.utils.ImageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 書き出す画像を選択するためのAdapter
 */
public class ExternalPictureExportAdapter extends BaseAdapter {
	/**
	 * Thumbnail edge length in pixels, set by refreshImageSize.
	 */
	private int size;
	private Context context;
	private List<DiaryImage> imageList;
	/**
	 * Ticked positions in tick order; toggling keeps each position in the list at most once.
	 */
	private ArrayList<Integer> checkedPositionList = new ArrayList<Integer>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	//外部スキャンファイルの個数を表示する
	private TextView checkedDiaryNum;

	public ExternalPictureExportAdapter(Context context,
			ArrayList<DiaryImage> imageList) {
		this.context = context;
		this.imageList = imageList;
		this.checkedDiaryNum = checkedDiaryNum;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		refreshImageSize();
	}

	/**
	 * 画面幅と1行あたりのサムネイル数から画像サイズを求める
	 */
	public void refreshImageSize() {
		WindowManager wm = (WindowManager) App.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Integer division of the display width by the thumbnails per row: for example, a width of
		// 1080 with 3 per row gives 360.
		size = wm
				.getDefaultDisplay()
				.getWidth()
				/ App.getContext().getResources()
						.getInteger(R.integer.thumbnailNumRow);
	}

	public int getCount() {
		return imageList.size();
	}

	public Object getItem(int position) {
		return imageList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			// A cell is inflated and wired only when no recycled view is offered.
			convertView = inflater.inflate(R.layout.tolot_activity_tolot_grid_item, parent, false);
			holder = new ViewHolder();
			holder.imageview  = (ImageView) convertView.findViewById(R.id.imageDiary);
			holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.checkbox = (ImageView) convertView
					.findViewById(R.id.checkDiary);

			// The listener reads the ViewHolder from the image's parent, so the image must sit
			// directly inside the tagged root view.
			holder.imageview.setOnClickListener(checkImage_OnClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reassigned on every bind, because a recycled cell may have shown a different position.
		holder.position = position;


		// Both branches are needed: a recycled cell may still show the previous position's tick.
		if (checkedPositionList.contains(holder.position)) {
			holder.checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}

		ImageHandler.showWithGlide(context, imageList.get(position).getUri(), holder.imageview, true);

		return convertView;
	}

	/**
	 * チェックされた画像の数を返す
	 */
	public int getCheckedDiaryImageNum() {
		return checkedPositionList.size();
	}

	public List<DiaryImage> getCheckedDiaryImage() {
		List<DiaryImage> lstDiaryImage = new ArrayList<>();
		for (int idx : checkedPositionList) {
			// Each stored position indexes imageList, so the images come back in tick order.
			lstDiaryImage.add(imageList.get(idx));
		}
		return lstDiaryImage;
	}

	/**
	 * Returns the live list rather than a copy, so changes by the caller affect the selection.
	 */
	public ArrayList<Integer> getCheckedList() {
		return checkedPositionList;
	}

	public void setCheckedList(ArrayList<Integer> checkedPositionList) {
		// Replaces the selection with the caller's list, which the adapter then modifies directly.
		this.checkedPositionList = checkedPositionList;
	}

	/**
	 * チェック済みの位置をすべてクリアする
	 */
	public void removeAllCheckedPosition() {
		checkedPositionList.clear();
	}

	/*
	 * イベントハンドラー
	 */
	/**
	 * 画像をクリックしたときに、その画像にチェックを入れる
	 */
	private View.OnClickListener checkImage_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			View view = (View) v.getParent();

			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				boolean isChecked = (holder.checkbox.getVisibility() == View.VISIBLE);
				if (holder != null) {
					if (isChecked) {
						holder.checkbox.setVisibility(View.GONE);
						// The cast to Integer makes remove(Object) drop the value, not the index:
						// for position 5 it removes the entry 5, not the element at index 5.
						checkedPositionList.remove((Integer) holder.position);
					} else {
						holder.checkbox.setVisibility(View.VISIBLE);
						checkedPositionList.add(holder.position);
					}
				}
			}
		}

	};

	private static class ViewHolder {
		int position;
		ImageView imageview = null;
		ImageView checkbox = null;
	}

	/**
	 * The activity uses this count to refuse an export when nothing is ticked.
	 */
	public int getNumberOfChoosedImage() {
		return checkedPositionList.size();
	}
}
