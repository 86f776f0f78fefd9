/*
 * Animates a loaded Gif by showing its frames one at a time and posting a single Runnable on the
 * view after each frame's delay. setImageGif resets the frame list and counters, shows frame 0 and
 * schedules the next frame. showNextFrame advances the index, wraps it and counts loops. Setting
 * an image through the overridden setters stops the animation, except while showFrame sets a frame
 * itself. Attaching to a window resumes an unfinished animation from the current frame, and
 * detaching only removes the pending callback.
 */
package com.zenvovan.keyboard.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenvovan.keyboard.sdk.model.Gif;
import com.zenvovan.keyboard.sdk.model.GifFrame;

import java.util.List;

/**
 * アニメーションGIFも表示できるImageView. 読み込み済みのGifのフレームを順に表示します.
 */
public class GifImageView extends AppCompatImageView {

    /** Frames without a delay are shown this long, in milliseconds. */
    private static final int DEFAULT_DELAY = 100;

    /**
     * Null when nothing is animating. showNextFrame and onAttachedToWindow check for null before
     * using it.
     */
    private List<GifFrame> frames;
    /**
     * Taken from the Gif. Zero or less means repeat forever, as both loop checks read it.
     */
    private int loopCount;
    /**
     * Index of the frame now on screen. onAttachedToWindow reuses it to resume with that frame's
     * delay.
     */
    private int frameIndex;
    private int loops;
    /**
     * True only inside showFrame, so setImageDrawable can tell a frame change from a new image set
     * by a caller.
     */
    private boolean showingFrame;

    /**
     * A single instance, so removeCallbacks can find and cancel whichever post is pending.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows a still image and stops any animation.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        stopAnimation();
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // If the inherited bitmap setter passes through this override while a frame is shown, this
        // check keeps the frame change from stopping the animation.
        if (!showingFrame) {
            stopAnimation();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        stopAnimation();
        super.setImageResource(resId);
    }

    private void showFrame(Bitmap bitmap) {
        showingFrame = true;
        super.setImageBitmap(bitmap);
        showingFrame = false;
    }

    /**
     * The Gif must be loaded. A single frame is shown as a still image.
     */
    public void setImageGif(Gif gif) {
        stopAnimation();
        frames = gif.getFrames();
        loopCount = gif.getLoopCount();
        if (frames.isEmpty()) {
            super.setImageBitmap(null);
            return;
        }
        frameIndex = 0;
        loops = 0;
        showFrame(frames.get(0).getBitmap());
        if (frames.size() > 1) {
            // One frame is shown as a still image, so nothing is scheduled.
            postDelayed(nextFrame, delayOf(frames.get(0)));
        }
    }

    private void showNextFrame() {
        if (frames == null || frames.isEmpty()) {
            return;
        }
        frameIndex++;
        // With 3 frames and loopCount 2, the index runs 0,1,2,0,1,2. The second wrap makes loops
        // 2, so the method returns with frame 2 still shown and nothing posted.
        if (frameIndex >= frames.size()) {
            frameIndex = 0;
            loops++;
            // A loop count of 0 repeats forever.
            if (loopCount > 0 && loops >= loopCount) {
                return;
            }
        }
        GifFrame frame = frames.get(frameIndex);
        showFrame(frame.getBitmap());
        postDelayed(nextFrame, delayOf(frame));
    }

    private static int delayOf(GifFrame frame) {
        // A delay of 0 or less becomes 100 ms.
        return frame.getDelay() > 0 ? frame.getDelay() : DEFAULT_DELAY;
    }

    private void stopAnimation() {
        removeCallbacks(nextFrame);
        frames = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only an unfinished animation. Removing the callback first keeps two posts from
        // being queued.
        if (frames != null && frames.size() > 1 && (loopCount <= 0 || loops < loopCount)) {
            removeCallbacks(nextFrame);
            postDelayed(nextFrame, delayOf(frames.get(frameIndex)));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
