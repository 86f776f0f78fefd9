/*
 * Shows a grid of diary pictures that the user can tick, and copies the ticked ones to public
 * external storage. onCreate reuses a cached or retained LazyImageList when one exists, or else
 * loads one filtered to diaries with attached images and waits for onComplete; both paths end in
 * showImages, which installs an ExternalPictureExportAdapter or shows the no-image text. The
 * confirm button checks that images exist and some are ticked, then runs CopyTask. CopyTask copies
 * each ticked picture, registers it with MediaStore and, unless a copy threw IOException, posts a
 * notification, clears the selection and redraws the grid.
 */
package com.sydalor.momentdiary.export;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderAndFooterUIActivity;
import com.sydalor.momentdiary.diary.AttachedImageDiaryFilter;
import com.sydalor.momentdiary.imageviewer.DiaryImage;
import com.sydalor.momentdiary.imageviewer.LazyImageList;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

@ContentView(R.layout.external_picture_export_activity_image_viewer)
public class ExternalPictureExportActivity extends SimpleHeaderAndFooterUIActivity {

    /**
     * Filled by Injection.injectActivity in onCreate; CopyTask uses it for file paths and copying.
     */
    @Inject
    private ExternalStorageManager externalStorageManager;

	/** 遅延読み込み用 */
	private LazyImageList lazyImageList;
	private ProgressBar loadingBar;
	private GridView imageViewer;

	private ExternalPictureExportAdapter imageviewerAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fills the @Inject field of this class before the rest of setup runs.
        Injection.injectActivity(this, ExternalPictureExportActivity.class);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.activities_title_export_picture);

        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        // A temporary cached list is preferred first, then the instance retained over a
        // configuration change.
        lazyImageList = LazyImageList.getTmpCache();
        if (lazyImageList == null) {
            lazyImageList = (LazyImageList) getLastNonConfigurationInstance();
        }
        // A reused list goes straight to showImages without a load; only a newly created list gets
        // the update listener.
        if (lazyImageList != null) {
            showImages();
        } else {
            lazyImageList = new LazyImageList(new AttachedImageDiaryFilter());
            lazyImageList.setUpdateListener(listUpdateListener);
            lazyImageList.load();
        }
        // 初回起動時のみ説明ダイアログを表示する
        if (savedInstanceState == null) {
            // savedInstanceState is null only on a fresh start, so the explanation is not shown
            // again after a rotation.
            showDescriptDialog();
        }
    }

	@Override
	protected void onDestroy() {
		// Cancels any load still running, so no completion callback arrives for a destroyed
		// activity.
		lazyImageList.cancel();
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Handing the list back here lets onCreate reuse it after a configuration change instead
		// of loading everything again, once it is fully loaded.
		return lazyImageList.isLoaded() ? lazyImageList : null;
	}

	/**
	 * 画像リストの読み込み完了を受け取るリスナー
	 */
	private LazyImageList.OnListUpdateListener listUpdateListener = new LazyImageList.OnListUpdateListener() {
		// Progress updates are ignored; only completion matters here.
		@Override
		public void onUpdate(final LazyImageList lazyImageList, final int index, final int size) {
		}

		@Override
		public void onComplete(final LazyImageList lazyImageList) {
			showImages();
		}
	};

	/**
	 * GridViewに表示するImagesをフォトチューザーに読み込む
	 */
	private void showImages() {
		// The loading bar is hidden on both paths, whether or not images were found.
		loadingBar.setVisibility(View.GONE);
		imageViewer = (GridView) findViewById(R.id.imageViewer);

		if (lazyImageList.size() > 0) {
			imageviewerAdapter = new ExternalPictureExportAdapter(this, lazyImageList);
			imageViewer.setAdapter(imageviewerAdapter);
		} else {
			findViewById(R.id.noImageTxt).setVisibility(View.VISIBLE);
			imageViewer.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks a readable text colour from the background's HSV brightness (hsv[2]): below 0.6 the
	 * text is white, otherwise black.
	 */
	private void initThemes() {
		// 背景色の明度に応じて文字色を切り替える
		Preferences preferences = Preferences.getInstance();
		int backColor = preferences.getBackgroundColor();
		float[] hsv = new float[3];
		TextView noImageTxt = (TextView) findViewById(R.id.noImageTxt);
		Color.colorToHSV(backColor, hsv);
		// Value
		if (hsv[2] < 0.6) {
			noImageTxt.setTextColor(Color.WHITE);
		} else {
			if (preferences.getBackgroundColor() == Color.WHITE) {
				noImageTxt.setTextColor(Color.BLACK);
			} else {
				noImageTxt.setTextColor(Color.BLACK);
			}
		}

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.imageViewerLayout);
		layout.setBackgroundColor(backColor);
	}

	/**
	 * The size check comes first because imageviewerAdapter is created only when the list is
	 * non-empty, so with no images it would still be null.
	 */
	public void onConfigBtnClick(final View v) {
		if (lazyImageList.size() == 0) {
			Toast.makeText(this, R.string.imageviewer_no_image,
					Toast.LENGTH_SHORT).show();
		} else if (imageviewerAdapter.getNumberOfChoosedImage() == 0) {
			Toast.makeText(this, R.string.activities_external_picture_export_toast_msg_no_choose_picture,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.activities_external_picture_export_toast_start_export,
							Toast.LENGTH_SHORT).show();
			// The task gets the application context for its notification and toast, which run
			// after the copy.
			new CopyTask(getApplicationContext()).execute();
		}
	}

	private void showDescriptDialog() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.activities_title_export_picture))
		.setMessage(getString(R.string.activities_external_picture_export_alert_msg_descript_export))
		.setPositiveButton(android.R.string.yes, null).show();
	}

	/**
	 * 選択した画像を外部ストレージへコピーし、完了をユーザに通知するタスク
	 */
	private class CopyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set on the background thread after an IOException and read in onPostExecute to suppress
		 * the success notification.
		 */
		private Context context;
		private boolean failed;

		private CopyTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(final Void... params) {
			List<DiaryImage> lstDiaryImage = imageviewerAdapter.getCheckedDiaryImage();
			ContentResolver contentResolver = App.getContext().getContentResolver();
			for (DiaryImage diaryImage : lstDiaryImage) {
				// Each image gets its own new public file with a .jpg suffix.
				File publicFile = externalStorageManager.getPublicDirectoryFile(".jpg");
				try {
					externalStorageManager.copyDiaryPictureToExternalStorage(diaryImage.getBackupId(), publicFile);
				} catch (IOException e) {
					Log.e(e);
					// An IOException stops the loop at that image; files already copied stay, and
					// no notification is posted.
					failed = true;
					return null;
				} catch (NullPointerException e) {
					// A NullPointerException also stops the loop, but failed stays false, so the
					// success notification is still posted.
					Log.e(e);
					return null;
				}

				ContentValues values = new ContentValues();
				// Inserting a MediaStore row with path, MIME type and title makes the copied file
				// visible to gallery apps.
				values.put(MediaStore.Images.ImageColumns.DATA, publicFile.getAbsolutePath());
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.ImageColumns.TITLE, publicFile.getName());
				contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			return null;
		}

		/**
		 * ファイルの書き出しが成功した旨伝えるnotification
		 */
		@Override
		protected void onPostExecute(final Void result) {
			if (failed) {
				return;
			}

			// The launch intent of the app package makes a tap on the notification open the app.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(ProductManager.PACKAGE_NAME);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, intent, 0);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "momentdiary_complete_channel");
			builder.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.reminder_icon)
					.setWhen(System.currentTimeMillis())
					.setTicker(context.getResources().getString(R.string.app_name))
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setContentText(context.getResources().getString(R.string.activities_external_picture_export_notification_text));

			NotificationManagerCompat manager = NotificationManagerCompat.from(context);

			// The string resource id serves as the notification id, so a later export replaces the
			// earlier notification.
			manager.notify(R.string.app_name, builder.build());

			Toast.makeText(context,
					R.string.activities_external_picture_export_notification_text,
					Toast.LENGTH_SHORT).show();
			// Clearing the ticked positions and calling showImages builds a new adapter, so no
			// tick marks remain.
			imageviewerAdapter.removeAllCheckedPosition();
			showImages();
		}
	}

}
