/*
 * Lets the user pick a fixed-ratio region of a bitmap and produce it at a chosen output size.
 * layoutImage fits the image in the view and resets the frame whenever the image, ratio or view
 * size changes; one-finger drags go to moveFrame and pinches to scaleFrame, both keeping frameRect
 * inside imageRect. getCropRect maps the frame back to bitmap pixels, and startCrop cuts and
 * scales that region in a background task. Output size and ratio are set separately, so a frame
 * ratio unlike the output's stretches the result.
 */
package com.zenvovan.keyboard.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenvovan.keyboard.sdk.util.ThreadUtil;

/**
 * 画像の切り抜き. 画像全体を表示し、指定の縦横比の枠をドラッグで動かし、ピンチで大きさを変えます.
 * startCropで枠の中を出力サイズに縮小・拡大して返します.
 */
public class CropImageView extends View {

    /**
     * success false always comes with a null bitmap.
     */
    public interface CropCallback {
        void onCropped(boolean success, Bitmap bitmap);
    }

    /**
     * Translucent black laid over the parts of the image outside the frame.
     */
    private static final int DIM_COLOR = 0x99000000;

    private Bitmap bitmap;
    /**
     * A value of 0 or less makes that side of the output take the crop rectangle's own pixel size.
     */
    private int outputWidth;
    private int outputHeight;
    private float ratioX = 1f;
    private float ratioY = 1f;

    /** Where the image is drawn, in view coordinates. */
    private final RectF imageRect = new RectF();
    /** The crop frame, in view coordinates, always inside imageRect. */
    private final RectF frameRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(DIM_COLOR);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels converted to screen pixels.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFrame(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * The frame keeps ratioX : ratioY (width : height).
     */
    public void setCustomRatio(float ratioX, float ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        // Changing the ratio resets the frame to the largest centred one, discarding the user's
        // moves and pinches.
        layoutImage();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    /**
     * The frame in image pixels.
     */
    public Rect getCropRect() {
        if (bitmap == null || imageRect.isEmpty()) {
            return new Rect();
        }
        // One factor serves both axes because layoutImage scales the image uniformly; a 2000 px
        // wide bitmap shown 500 px wide gives 4, so a frame edge 100 px right of imageRect.left
        // maps to column 400.
        float scale = bitmap.getWidth() / imageRect.width();
        Rect rect = new Rect(
                Math.round((frameRect.left - imageRect.left) * scale),
                Math.round((frameRect.top - imageRect.top) * scale),
                Math.round((frameRect.right - imageRect.left) * scale),
                Math.round((frameRect.bottom - imageRect.top) * scale));
        // Rounding can push an edge one pixel past the bitmap; intersecting clips it back so
        // createBitmap gets bounds inside the source.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    /**
     * Crops in the background; the callback runs on the main thread. Without an image or with an
     * empty frame it reports failure.
     */
    public void startCrop(final CropCallback callback) {
        // Bitmap and crop rectangle are taken now, on the calling thread, so later changes to the
        // view do not reach a crop already running.
        final Bitmap source = bitmap;
        final Rect crop = getCropRect();
        final int width = outputWidth > 0 ? outputWidth : crop.width();
        final int height = outputHeight > 0 ? outputHeight : crop.height();
        ThreadUtil.callInBackground(new ThreadUtil.Task<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Throwing here routes these cases to onFailure, so the callback gets false as for
                // any other error.
                if (source == null || crop.isEmpty() || width <= 0 || height <= 0) {
                    throw new IllegalStateException("Nothing to crop");
                }
                Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
                // Filtering smooths the result when the output size differs from the cropped
                // region.
                return Bitmap.createScaledBitmap(cropped, width, height, true);
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    callback.onCropped(false, null);
                }
            }

            @Override
            public void onSuccess(Bitmap result) {
                if (callback != null) {
                    callback.onCropped(true, result);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the image in the view and puts the largest frame of the ratio in its middle.
     */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            frameRect.setEmpty();
            invalidate();
            return;
        }
        // Uniform fit scale: a 1000x500 bitmap in a 400x400 view gives min(0.4, 0.8) = 0.4, an
        // image of 400x200 centred with 100 px free above and below.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float imageWidth = bitmap.getWidth() * scale;
        float imageHeight = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - imageWidth) / 2, (getHeight() - imageHeight) / 2,
                (getWidth() + imageWidth) / 2, (getHeight() + imageHeight) / 2);
        // Starts from the full image width; at 1:1 in that example the height would be 400, more
        // than 200, so the frame becomes 200x200.
        float frameWidth = imageWidth;
        float frameHeight = frameWidth * ratioY / ratioX;
        if (frameHeight > imageHeight) {
            frameHeight = imageHeight;
            frameWidth = frameHeight * ratioX / ratioY;
        }
        frameRect.set(imageRect.centerX() - frameWidth / 2, imageRect.centerY() - frameHeight / 2,
                imageRect.centerX() + frameWidth / 2, imageRect.centerY() + frameHeight / 2);
        invalidate();
    }

    /**
     * Grows or shrinks the frame around its centre, between a fifth of the image and the largest
     * frame that fits.
     */
    private void scaleFrame(float factor) {
        if (frameRect.isEmpty()) {
            return;
        }
        // Widest frame whose height at the ratio still fits; a 400x200 image at 1:1 gives 200, so
        // pinching keeps the width between 40 and 200.
        float maxWidth = Math.min(imageRect.width(), imageRect.height() * ratioX / ratioY);
        float width = Math.max(maxWidth / 5, Math.min(maxWidth, frameRect.width() * factor));
        float height = width * ratioY / ratioX;
        float cx = frameRect.centerX();
        float cy = frameRect.centerY();
        frameRect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        // Growing around the centre can push the frame past an image edge; a zero move clamps it
        // back inside.
        moveFrame(0, 0);
    }

    /**
     * Moves the frame, keeping it inside the image.
     */
    private void moveFrame(float dx, float dy) {
        // dx is clamped between the room left on each side: with 10 px free to the left, a drag of
        // -30 moves only -10.
        float x = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
        float y = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
        frameRect.offset(x, y);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so pinches are recognised; single-finger moves are
        // ignored while it reports a scale in progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on the first touch is what lets the view receive the following
                // move events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveFrame(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the reference point switches to another finger (index 1 if
                // index 0 lifted, else 0), so the next drag step does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Everything outside the frame is dimmed.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, dimPaint);
        // Top and bottom bands span the whole image width, the side bands only the frame's height,
        // so the corners are dimmed once.
        canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, dimPaint);
        canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, dimPaint);
        // The outline is drawn last so it sits above the dimming.
        canvas.drawRect(frameRect, framePaint);
    }
}
