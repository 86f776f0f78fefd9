/*
 * Lets the user pick an image from the gallery and opens it in an image-editing fragment; the text
 * and line color lists come from intent extras. On first creation it launches the gallery picker.
 * The picked image is decoded behind a progress dialog. On success the editor replaces the
 * container; on failure the activity shows a toast and closes. The destroyed flag stops the
 * delayed callbacks from touching the activity after onDestroy.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Activity;
import com.zenvovan.keyboard.sdk.fragment.theme.EditImageFragment;
import com.zenvovan.keyboard.sdk.util.GalleryUtil;
import com.zenvovan.keyboard.sdk.util.ThreadUtil;

import java.util.List;

public class CreateThemeActivity extends Activity {

    public static final String ARG_TEXT_COLORS = "arg_text_colors";
    public static final String ARG_LINE_COLORS = "arg_line_colors";

    private GalleryUtil galleryUtil;
    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy and checked by both delayed callbacks before they use the activity.
     */
    private boolean destroyed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_theme);
        galleryUtil = GalleryUtil.sharedInstance(this);
        setResult(RESULT_CANCELED);
        // Only a fresh start launches the picker; after recreation the restored state is kept
        // instead of opening the gallery again.
        if (savedInstanceState == null) {
            startGalleryPicker();
        }
    }

    @Override
    public void onDestroy() {
        // Set before the dialog is dismissed, so callbacks that arrive later return early.
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private void startGalleryPicker() {
        // This request code must match the case checked in onActivityResult.
        startActivityForResult(galleryUtil.getGalleryIntent(), 10002);
    }

    private void showEditImageFragment(Bitmap bitmap) {
        EditImageFragment fragment = EditImageFragment.newInstance(bitmap);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    public List<Integer> getTextColors() {
        // Returns null when the launching intent did not supply the extra.
        return getIntent().getIntegerArrayListExtra(ARG_TEXT_COLORS);
    }

    public List<Integer> getLineColors() {
        return getIntent().getIntegerArrayListExtra(ARG_LINE_COLORS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10002:
                switch (resultCode) {
                    case RESULT_OK:
                        final Uri uri = data.getData();
                        // Decoding starts only inside this delayed Runnable. The destroyed check
                        // at its start covers the activity ending before the Runnable runs.
                        ThreadUtil.callDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                final ProgressDialog dialog = ProgressDialog.show(CreateThemeActivity.this, null, "画像読み込み中…", false, false);
                                // Kept in a field so onDestroy can dismiss the dialog if the
                                // activity ends during decoding.
                                progressDialog = dialog;
                                galleryUtil.decodeDocumentBitmap(uri, new GalleryUtil.DecodeBitmapCallback() {
                                    @Override
                                    public void onDecodeBitmap(boolean result, Bitmap bitmap) {
                                        if (destroyed) {
                                            return;
                                        }
                                        dialog.dismiss();
                                        progressDialog = null;
                                        // A failed decode finishes with the canceled result set in
                                        // onCreate.
                                        if (!result) {
                                            Toast.makeText(CreateThemeActivity.this, "画像の取得に失敗しました", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            showEditImageFragment(bitmap);
                                        }
                                    }
                                });
                            }
                        }, 100L);
                        break;
                    // Any other result, such as the user backing out of the picker, closes the
                    // activity because there is no image to edit.
                    default:
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
