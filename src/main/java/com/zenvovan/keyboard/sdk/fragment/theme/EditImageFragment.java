/*
 * First step of theme creation: lets the user crop a picture to the keyboard's shape, optionally
 * swapping in another picture from the gallery, and then hands the crop to EditColorFragment. The
 * crop frame matches the screen width by the input frame height, so the result fits the keyboard
 * area. The options menu starts a gallery pick under request code 10002; the returned URI is
 * decoded after a short delay, and the result replaces both the bitmap field and the image in the
 * crop view. The decide button crops asynchronously and, on success, swaps in the color step with
 * a back stack entry so that back returns here.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Fragment;
import com.zenvovan.keyboard.sdk.util.GalleryUtil;
import com.zenvovan.keyboard.sdk.util.ThreadUtil;
import com.zenvovan.keyboard.sdk.widget.CropImageView;

public class EditImageFragment extends Fragment {

    private CropImageView cropImageView;

    private GalleryUtil galleryUtil;

    private Bitmap bitmap;

    public static EditImageFragment newInstance(@NonNull Bitmap bitmap) {
        EditImageFragment fragment = new EditImageFragment();
        // Kept in a field, not the arguments, whose saved state can't carry a screen-sized
        // picture; the retained instance keeps it across a configuration change.
        fragment.bitmap = bitmap;
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The gallery helper is fetched once here and used later by both the menu handler and the
        // result handler.
        galleryUtil = GalleryUtil.sharedInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Uses the base class's view when it supplies one, otherwise inflates this screen's
        // layout.
        return view == null ? inflater.inflate(R.layout.fragment_theme_edit_image, container, false) : view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDimensionPixelSize(R.dimen.input_frame_height);
        // The cropped output has the keyboard area's pixel size, e.g. 1080 by 600 on a screen 1080
        // pixels wide with a 600-pixel input frame.
        cropImageView.setOutputSize(width, height);
        // The ratio is given as 10000 to height/width times 10000, e.g. 1080 by 600 gives 10000 to
        // about 5555.6, the same shape as the output size.
        cropImageView.setCustomRatio(10000.0F, (float) height / width * 10000.0F);
        cropImageView.setImageBitmap(bitmap);
        AppCompatButton cancelButton = (AppCompatButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel behaves exactly like the back key.
                onBackPressed();
            }
        });
        AppCompatButton decideButton = (AppCompatButton) findViewById(R.id.decide_button);
        decideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so it blocks the screen until the crop callback
                // dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, "画像編集中…", false, false);
                cropImageView.startCrop(new CropImageView.CropCallback() {
                    @Override
                    public void onCropped(boolean success, Bitmap bitmap) {
                        progressDialog.dismiss();
                        if (!success) {
                            Toast.makeText(getContext(), "画像の編集に失敗しました", Toast.LENGTH_SHORT).show();
                        } else {
                            // The color step receives the cropped bitmap, not the full picture
                            // held by this fragment.
                            EditColorFragment fragment = EditColorFragment.newInstance(bitmap);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
                            // The back stack entry lets back return to this crop screen with its
                            // current image.
                            transaction.addToBackStack(fragment.getClass().getName());
                            transaction.commit();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_image_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.change_image == item.getItemId()) {
            // The request code 10002 is matched again in onActivityResult to pick up the chosen
            // picture.
            startActivityForResult(galleryUtil.getGalleryIntent(), 10002);
            return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the screen title once the activity exists.
        setTitle("画像編集");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 10002:
                // Only RESULT_OK is acted on; a cancelled pick falls through and leaves the
                // current image in place.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        final Uri uri = data.getData();
                        // Decoding starts after a 100 ms delay through ThreadUtil, behind a dialog
                        // that cannot be cancelled until the decode callback runs.
                        ThreadUtil.callDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, "画像読み込み中…", false, false);
                                galleryUtil.decodeDocumentBitmap(uri, new GalleryUtil.DecodeBitmapCallback() {
                                    @Override
                                    public void onDecodeBitmap(boolean success, Bitmap bitmap) {
                                        progressDialog.dismiss();
                                        if (!success) {
                                            // On failure the previous image stays in place and
                                            // only a toast is shown.
                                            Toast.makeText(getContext(), "画像の取得に失敗しました", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Kept so a re-created view shows the new image rather
                                            // than the first one, since onViewCreated reloads it.
                                            EditImageFragment.this.bitmap = bitmap;
                                            // Updates the visible crop view at once, alongside the
                                            // field that a later onViewCreated reads.
                                            cropImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }, 100);
                        break;
                }
                break;
            default:
                // Results for any other request code go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
