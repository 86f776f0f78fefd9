/*
 * Shows a stored diary photo scaled to the screen width and lets the user turn it in 90-degree
 * steps, then writes the chosen angle back as the image's EXIF orientation. onCreate reads the
 * backup id from the intent, finds the image file, reads its current orientation and decodes a
 * downsampled bitmap; onResume then draws it rotated. The rotate buttons step the orientation
 * field and redraw from the unrotated source bitmap, and the saved-instance bundle keeps that
 * field across recreation. The done button saves the orientation, rebuilds the thumbnail and drops
 * the old thumbnail from the image loader's disc and memory caches and from ImageHandler before
 * finishing.
 */
package com.sydalor.momentdiary.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.AbstractMomentdiaryActivity;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.ImageHandler;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;

import java.io.File;

@ContentView(R.layout.core_g_photoviewer)
public class PhotoViewerActivity extends AbstractMomentdiaryActivity {
	
	/**
	 * Intent extra key for the id that locates both the diary image and its thumbnail in internal
	 * storage.
	 */
	public static final String PHOTO_VIEWER_BACKUP_ID = "BACKUP_ID";
	
	@ViewById(R.id.photo_viewer) private ImageView photo;
	@Inject private InternalStorageManager internalStorageManager;
	
	private String backupId;
	/**
	 * Unrotated, width-scaled decode; every rotation is drawn from this copy, so repeated turns
	 * never rotate an already rotated image.
	 */
	private Bitmap srcBitmap;
	/**
	 * EXIF orientation code; rotatePicture steps only between NORMAL (1), ROTATE_90 (6),
	 * ROTATE_180 (3) and ROTATE_270 (8).
	 */
	private int orientation;
	
	private File imageFile;
	private File thumbnailFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Injection.injectActivity(this, PhotoViewerActivity.class);
		super.onCreate(savedInstanceState);
		backupId = getIntent().getStringExtra(PHOTO_VIEWER_BACKUP_ID);
		
		// With no backup id there is nothing to show; onResume still runs after finish(), which is
		// why it checks isFinishing.
		if(backupId == null) {
			finish();
		} else {
			imageFile = internalStorageManager.getDiaryFile(backupId);
			thumbnailFile = internalStorageManager.getDiaryThumbnailFile(backupId);
			orientation = BitmapUtil.getOrientation(imageFile);
			
			// Treat an undefined orientation as normal.
			if(orientation == 0) {
				orientation = ExifInterface.ORIENTATION_NORMAL;
			}
			
			srcBitmap = getBitmap(imageFile);
			
			// A failed decode, such as a missing or unreadable file, also closes the activity.
			if(srcBitmap == null) {
				finish();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Skips styling and drawing when onCreate has already called finish().
		if(!isFinishing()) {
			StyleManager.applyAll(this);

			if(srcBitmap != null) {
				showRotateBitmap(orientation);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(srcBitmap != null) {
			srcBitmap.recycle();
		}
	}

    @OnClick(R.id.rotateCW)
    private void onRotateCWBtnClick(View v){
        rotatePicture(true);
    }

    @OnClick(R.id.rotateCCW)
    private void onRotateCCWBtnClick(View v){
        rotatePicture(false);
    }

	@OnClick(R.id.done)
	private void onDoneBtnClick(View v) {
		// The orientation is written to the image file before the thumbnail is regenerated for the
		// same id. The cached copies are then evicted, so the loaders cannot keep serving the old
		// thumbnail.
		BitmapUtil.setOrientation(imageFile, orientation);
		BitmapUtil.generateThumbnail(internalStorageManager, backupId);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		String thumbnailFileUri = internalStorageManager.getThumbnailFileUri(backupId);
		// The disc cache maps the thumbnail URI to a local file. Deleting that file and removing
		// the memory-cache entry makes the loader fetch the new thumbnail.
		File thumbnailCacheFile = imageLoader.getDiscCache().get(thumbnailFileUri);
		
		if (thumbnailCacheFile.exists()) {
			thumbnailCacheFile.delete();
		}

		MemoryCacheUtils.removeFromCache(thumbnailFileUri, imageLoader.getMemoryCache());
		
		// ImageHandler keeps its own cache, so it is invalidated and then reloaded from the
		// rebuilt thumbnail file.
		ImageHandler.with(getApplicationContext()).invalidate(internalStorageManager.getDiaryThumbnailFile(backupId));
		ImageHandler.with(getApplicationContext()).load(internalStorageManager.getDiaryThumbnailFile(backupId));

		finish();
	}

	private Bitmap getBitmap(File image){

		BitmapFactory.Options bmOpt = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth, without allocating pixels.
		bmOpt.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(image.getAbsolutePath(),bmOpt);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Configuration config = getResources().getConfiguration();

		int newWidth;

		// In landscape the display height is the shorter side, so the target width is the portrait
		// screen width in either orientation.
		switch(config.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				newWidth = display.getHeight();
				break;
			default:
				newWidth = display.getWidth();
				break;
		}

		Float zoomWidth = newWidth/(float)bmOpt.outWidth;

		int sampleSize = 1;
		// Doubles the sample size while halving again would still leave at least newWidth pixels.
		// Example: outWidth 4000 and newWidth 1080 give 2000 ≥ 1080, so the size becomes 2; 1000 <
		// 1080 stops the loop, and the decode is about 2000 wide.
		while(bmOpt.outWidth / (sampleSize * 2) >= newWidth) {
			sampleSize *= 2;
		}
		bmOpt.inSampleSize = sampleSize;

		bmOpt.inJustDecodeBounds=false;

		Bitmap decodedBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOpt);

		if(decodedBitmap == null) {
			return null;
		}

		// The scale is recomputed from the actual decoded width, so the result is exactly newWidth
		// wide: 1080 / 2000 = 0.54.
		zoomWidth = newWidth/(float)decodedBitmap.getWidth();

		Matrix matrix = new Matrix();
		matrix.setScale(zoomWidth,zoomWidth);

		Bitmap scaledBitmap = Bitmap.createBitmap(decodedBitmap,0,0,decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
		// createBitmap can return the same object when the matrix changes nothing; recycling it
		// then would destroy the returned bitmap.
		if(scaledBitmap != decodedBitmap) {
			decodedBitmap.recycle();
		}
		return scaledBitmap;



	}

	/**
	 * Builds a rotation matrix from the EXIF code and shows a new rotated copy of srcBitmap. A
	 * code outside the four handled cases keeps the identity matrix, so the image is shown
	 * unturned.
	 */
	public void showRotateBitmap(int orientation){

		Matrix matrix = new Matrix();
		switch(orientation)
		{
			case ExifInterface.ORIENTATION_NORMAL:
				matrix.postRotate(0);
				break;

			case ExifInterface.ORIENTATION_ROTATE_90: //6
				matrix.postRotate(90);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180: // 3
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270: //8
				matrix.postRotate(270);
				break;
		}

		Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap,0,0,srcBitmap.getWidth(),srcBitmap.getHeight(),matrix,true);
		photo.setImageBitmap(rotatedBitmap);
	}

	public void rotatePicture(boolean isCW){

		// Clockwise steps NORMAL→90→180→270→NORMAL, and counter-clockwise walks the same cycle
		// backwards. Codes outside these four, such as mirrored ones, match no case and stay
		// unchanged.
		if(isCW){
			switch (orientation){
				case ExifInterface.ORIENTATION_NORMAL:
					orientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90: //6
					orientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180: // 3
					orientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270: //8
					orientation = ExifInterface.ORIENTATION_NORMAL;
					break;
			}
		}

		else{
			switch (orientation){
				case ExifInterface.ORIENTATION_NORMAL:
					orientation = ExifInterface.ORIENTATION_ROTATE_270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90: //6
					orientation = ExifInterface.ORIENTATION_NORMAL;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180: // 3
					orientation = ExifInterface.ORIENTATION_ROTATE_90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270: //8
					orientation = ExifInterface.ORIENTATION_ROTATE_180;
					break;
			}
		}


			showRotateBitmap(orientation);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onRestoreInstanceState runs after onCreate and before onResume, so the restored angle
		// replaces the one read from the file before anything is drawn.
		outState.putInt("orientation",orientation);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		orientation = savedInstanceState.getInt("orientation");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {

		// D-pad and Enter key-downs are consumed and do nothing here. Key-ups and all other keys
		// go through normal dispatch.
		if (e.getAction() == KeyEvent.ACTION_DOWN){
			switch (e.getKeyCode()){
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					return true;
			}
		}

		return super.dispatchKeyEvent(e);

	}
}
