/*
 * An overlay that previews one stamp's image, loaded through StampManager. Depending on flags read
 * from ApplicationInfo, it offers send and save buttons that are enabled only after the image is
 * shown. show sets the current stamp and starts loading. Asynchronous callbacks compare their
 * result with the current stamp or imageData, so results for a stamp that is no longer current are
 * dropped. Sending commits the image through the InputConnection of the service given to init when
 * the editor accepts its MIME type; otherwise it sends an ACTION_SEND intent to the editor's
 * package. Temporary files, saved copies and URIs come from StampSession, and hide resets all
 * state.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvovan.keyboard.sdk.KeyboardBaseService;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.Gif;
import com.zenvovan.keyboard.sdk.model.ImageData;
import com.zenvovan.keyboard.sdk.util.ImageFormat;
import com.zenvovan.keyboard.sdk.widget.GifImageView;

import java.io.File;

public class StampPreviewDialog extends RelativeLayout {
    private KeyboardBaseService keyboardService;
    private StampManager stampRepository;
    private StampSession fileStore;
    /**
     * Stamp now previewed; null while hidden, and the load callbacks compare their stamp against
     * it.
     */
    private Stamp stamp;
    /**
     * Loaded image of the current stamp; the send and save handlers act only when it is non-null,
     * and hide clears it.
     */
    private ImageData imageData;

    private GifImageView previewImage;
    private ProgressBar loadingBar;
    private AppCompatImageView reloadButton;
    private AppCompatButton sendButton;
    private AppCompatButton saveButton;

    public StampPreviewDialog(Context context) {
        this(context, null);
    }

    public StampPreviewDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StampPreviewDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stampRepository = StampManager.getInstance(context);
        fileStore = StampSession.getInstance(context);
        // The flags are read once, so they fix which buttons this instance shows.
        ApplicationInfo info = DatabaseManager.sharedInstance(context).getApplicationInfo();

        LayoutInflater.from(context).inflate(R.layout.stamp_preview_dialog, this);
        // The inner panel consumes every touch, so taps on it never reach this view's click
        // listener; only taps outside the panel hide the overlay.
        findViewById(R.id.stamp_preview_dialog_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ignore.
                return true;
            }
        });
        previewImage = findViewById(R.id.stamp_preview_image_view);
        loadingBar = findViewById(R.id.stamp_preview_progress_bar);
        reloadButton = findViewById(R.id.stamp_preview_reload_button);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
        sendButton = findViewById(R.id.stamp_preview_send_button);
        if (info.isStampSendEnabled()) {
            // Stays disabled until showImage displays the image; the null check in the handler
            // covers taps made after hide.
            sendButton.setEnabled(false);
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stamp != null && imageData != null) {
                        sendStamp();
                    }
                }
            });
        } else {
            sendButton.setVisibility(GONE);
        }
        saveButton = findViewById(R.id.stamp_preview_save_button);
        if (info.isStampSaveEnabled()) {
            saveButton.setEnabled(false);
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stamp != null && imageData != null) {
                        saveStamp();
                    }
                }
            });
        } else {
            saveButton.setVisibility(GONE);
        }
        findViewById(R.id.stamp_preview_cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    /**
     * Must be called before sending, or sendStamp stops at its first check with toast [001].
     */
    public void init(KeyboardBaseService service) {
        keyboardService = service;

    }

    void show(Stamp stamp) {
        this.stamp = stamp;
        loadImage();
        this.setVisibility(VISIBLE);
    }

    void hide() {
        stamp = null;
        imageData = null;
        setVisibility(View.GONE);
        // Drops the view's reference to the previous image.
        previewImage.setImageBitmap(null);

        sendButton.setEnabled(false);
        saveButton.setEnabled(false);

        reloadButton.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
    }

    boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Makes the whole content view touchable, so the full window gets touches rather than only the
     * keyboard area. For example, content of 1080x1920 gives the region (0, 0, 1080, 1920).
     */
    void updateTouchableRegion(InputMethodService.Insets insets, Window window) {
        View contentView = window.findViewById(android.R.id.content);
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        insets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        insets.touchableRegion.set(0, 0, width, height);
    }

    private void loadImage() {
        if (stamp == null) {
            hide();
        } else if (imageData != null) {
            showImage();
        } else {
            reloadButton.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);
            stampRepository.loadImage(stamp, new StampManager.ImageCallback() {

                @Override
                public void onImageLoaded(Stamp loaded, ImageData data) {
                    // Results for a stamp that is no longer current (hidden or replaced) are
                    // ignored, going by Stamp.equals.
                    if (loaded.equals(stamp)) {
                        StampPreviewDialog.this.imageData = data;
                        showImage();
                    }
                }

                @Override
                public void onImageFailed(Stamp loaded) {
                    if (loaded.equals(stamp)) {
                        imageData = null;
                        reloadButton.setVisibility(VISIBLE);
                        loadingBar.setVisibility(GONE);
                    }
                }

            });
        }
    }

    /**
     * 画像表示
     */
    private void showImage() {
        // With no data this falls back to loadImage, which fetches without calling back here, so
        // the two do not loop.
        if (imageData == null) {
            loadImage();
        } else if (ImageFormat.GIF == imageData.getFormat()) {
            // GIF frames load asynchronously, so the bar stays until onComplete.
            loadingBar.setVisibility(VISIBLE);
            Gif gif = imageData.getGif();
            gif.load(new Gif.LoadCallback() {
                @Override
                public void onComplete(Gif gif) {
                    // Ignored if the dialog was hidden or different image data was set meanwhile.
                    if (imageData != null && gif.equals(imageData.getGif())) {
                        loadingBar.setVisibility(GONE);
                        previewImage.setImageGif(gif);
                        sendButton.setEnabled(true);
                        saveButton.setEnabled(true);
                    }
                }

            });
        } else {
            loadingBar.setVisibility(GONE);
            previewImage.setImageBitmap(imageData.getBitmap());
            sendButton.setEnabled(true);
            saveButton.setEnabled(true);
        }
    }

    /**
     * A SecurityException or a null file shows a toast and keeps the dialog open for a retry; only
     * a successful save hides it.
     */
    private void saveStamp() {
        File file = null;
        try {
            file = fileStore.saveImage(stamp, imageData);
        } catch (SecurityException e) {
            Toast.makeText(getContext(), "スタンプ画像を保存するには、アクセスを許可してください", Toast.LENGTH_SHORT).show();
            return;
        }
        if (file == null) {
            Toast.makeText(getContext(), "スタンプ画像保存失敗", Toast.LENGTH_SHORT).show();
        } else {
            hide();
            Toast.makeText(getContext(), "スタンプ画像を保存しました", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendStamp() {
        if (keyboardService == null) {
            Toast.makeText(getContext(), "スタンプ画像送信失敗 [001]", Toast.LENGTH_SHORT).show();
            return;
        }

        EditorInfo info = keyboardService.getCurrentInputEditorInfo();
        if (info == null) {
            Toast.makeText(getContext(), "スタンプ画像送信失敗 [002]", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean supported = false;
        String[] mimes = EditorInfoCompat.getContentMimeTypes(info);
        for (String mime : mimes) {
            if (ClipDescription.compareMimeTypes(imageData.getFormat().getMimeType(), mime)) {
                supported = true;
            }
        }
        if (!supported) {
            // An editor that accepts none of the image's types gets a share intent instead.
            shareStamp(info);
            return;
        }

        InputConnection conn = keyboardService.getCurrentInputConnection();
        if (conn == null) {
            Toast.makeText(getContext(), "スタンプ画像送信失敗 [003]", Toast.LENGTH_SHORT).show();
            return;
        }
        commitStamp(conn, info);
    }

    private void commitStamp(InputConnection conn, EditorInfo info) {
        // Each failure step shows its own numbered toast, so toasts [004] and [005] tell the temp
        // file step from the commit step.
        File file = fileStore.createTempFile(stamp, imageData);
        if (file == null) {
            StampLogger.log("スタンプ画像一時ファイル作成失敗");
            Toast.makeText(getContext(), "スタンプ画像送信失敗 [004]", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri contentUri = fileStore.getUri(file);
        ClipDescription description = new ClipDescription(stamp.getDescription(),
                new String[]{
                        imageData.getFormat().getMimeType()
                });
        InputContentInfoCompat contentInfoCompat = new InputContentInfoCompat(
                contentUri,
                description,
                Uri.parse(stamp.getImageUrl()));
        int flags = 0;
        // From API 25 this flag grants the receiver temporary read access through the commit
        // itself; the grant on the editor's package below is made on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        }
        fileStore.grantUriPermission(file, info.packageName, contentUri);
        boolean result = InputConnectionCompat.commitContent(conn, info, contentInfoCompat, flags, null);
        if (!result) {
            StampLogger.log("スタンプ画像送信失敗");
            Toast.makeText(getContext(), "スタンプ画像送信失敗 [005]", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hidden only when the commit succeeds; failures keep the preview open.
        hide();
    }

    private void shareStamp(EditorInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(imageData.getFormat().getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is limited to the editor's own app, so resolveActivity returns null when that
        // app has no ACTION_SEND activity for this MIME type.
        intent.setPackage(info.packageName);
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            StampLogger.log("スタンプ画像送信不可能");
            Toast.makeText(getContext(), "この入力フィールドでは画像送信できません", Toast.LENGTH_SHORT).show();
            return;
        }

        // The file is created only after the target is known to resolve, so a failed resolve
        // leaves no temp file.
        File file = fileStore.createTempFile(stamp, imageData);
        if (file == null) {
            StampLogger.log("スタンプ画像一時ファイル作成失敗");
            Toast.makeText(getContext(), "スタンプ画像送信失敗 [006]", Toast.LENGTH_SHORT).show();
            return;
        }

        fileStore.prepareFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, fileStore.getUri(file));
        getContext().startActivity(intent);
        hide();
    }

}
