/*
 * Shows one line of text that slides in from the right screen edge by animating the view's x
 * position, and loops it as a marquee while the text is wider than the screen. startScroll runs
 * scrollOnce, and when that slide ends onScrollFinished either stops or waits startDelay and calls
 * scrollBack, which slides the text out past the left edge. scheduleRestart then waits
 * restartDelay and calls scrollOnce again. Timer tasks run off the UI thread, so each one hands
 * its work to post(). Text given to setPendingText while scrolling is held in pendingText and
 * swapped in at a loop boundary, and each setText resizes the view and restarts the cycle when the
 * text is non-empty.
 */
package com.norbemex.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

class ScrollTextView extends AppCompatTextView {
    private Timer scrollTimer = null;
    /**
     * Number of loops after which scrolling stops; 0 or less means no limit, since
     * onScrollFinished only checks it when maxLoops > 0.
     */
    private int maxLoops = 0;
    /**
     * Counts finished scroll-back passes; startScroll resets it to 0 and onScrollFinished compares
     * it with maxLoops.
     */
    private int loopCount = 0;

    /**
     * Delays are in milliseconds, and each speed is the time in milliseconds to travel one screen
     * width (see computeDuration), so larger values move more slowly.
     */
    private int scrollSpeed = 250;
    private int startDelay = 2000;
    private int resetSpeed = 3000;
    private int restartDelay = 500;

    private AdView.Alignment alignment = AdView.Alignment.RIGHT;
    /**
     * True from startScroll until stopScroll; it blocks startScroll from running twice and makes
     * setPendingText queue the text instead of showing it.
     */
    private boolean scrolling = false;
    private String pendingText = null;

    private ObjectAnimator scrollAnimator;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Forces a single line with no ellipsis and unbounded width, so the whole string is laid out
     * and can be moved past the screen edges.
     */
    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setMaxLines(1);
        super.setEllipsize(null);
        setMaxWidth(Integer.MAX_VALUE);
        setWillNotDraw(false);
    }

    @Override
    @Deprecated
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
    }

    @Override
    @Deprecated
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Sizes the view to the measured text width so the line is not clipped, then restarts
        // scrolling from the right edge with the new text.
        setWidth(getTextWidth());
        if (scrolling) {
            stopScroll();
        }
        startScroll();
    }

    /**
     * While scrolling, the text waits in pendingText, and a later call replaces an earlier one
     * that has not been applied yet; otherwise the text is shown at once.
     */
    public void setPendingText(String text) {
        if (scrolling) {
            this.pendingText = text;
        } else {
            setText(text);
        }
    }

    public void reset() {
        // stopScroll runs first, so setText(null) finds scrolling false, and startScroll then
        // returns on the empty text.
        stopScroll();
        pendingText = null;
        setText(null);
    }

    public void setMaxLoops(int loops) {
        maxLoops = loops;
    }

    public void setScrollSpeed(int speed) {
        // Negative values are clamped to 0; a speed of 0 makes computeDuration return 0 because
        // the float division by zero gives infinity, so the move is instant.
        scrollSpeed = speed < 0 ? 0 : speed;
    }

    public void setStartDelay(int delay) {
        startDelay = delay < 0 ? 0 : delay;
    }

    public void setResetSpeed(int speed) {
        resetSpeed = speed < 0 ? 0 : speed;
    }

    public void setRestartDelay(int delay) {
        restartDelay = delay < 0 ? 0 : delay;
    }

    private AdView.Alignment getAlignment() {
        return alignment != null ? alignment : AdView.Alignment.RIGHT;
    }

    public void setAlignment(AdView.Alignment alignment) {
        this.alignment = alignment != null ? alignment : AdView.Alignment.RIGHT;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // startScroll does nothing if the view is already scrolling or the text is empty.
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    public void startScroll() {
        if (scrolling || TextUtils.isEmpty(getText())) {
            return;
        }
        loopCount = 0;
        setHorizontallyScrolling(true);
        scrolling = true;
        scrollOnce();
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void scrollOnce() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        // The text always enters from the right screen edge. Example: on a 1080 px screen, 400 px
        // of text with RIGHT alignment ends at 680 (flush right), 1500 px of text ends at 0, and
        // LEFT always ends at 0.
        int start = getScreenWidth();
        int end;
        switch (getAlignment()) {
            case RIGHT:
                end = (getTextWidth() > getScreenWidth()) ? 0 : (getScreenWidth() - getTextWidth());
                break;
            case LEFT:
                end = 0;
                break;
            default:
                end = (getTextWidth() > getScreenWidth()) ? 0 : (getScreenWidth() - getTextWidth());
                break;
        }
        // Example: a distance of 400 with scrollSpeed 250 on a 1080 px screen gives round(400 /
        // (1080 / 250)) = round(92.6) = 93 ms.
        int duration = computeDuration(Math.abs(end - start), scrollSpeed);
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ObjectAnimator.ofFloat(this, "x", start, end);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration(duration);
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onScrollFinished();
            }
        });
        scrollAnimator.start();
    }

    private void onScrollFinished() {
        final int textWidth = getTextWidth();
        // Loop limit reached: stop and apply queued text. Text wider than the screen: wait
        // startDelay, then scroll back. Text that fits: it stays in place, scrolling stops, and
        // any queued text is applied on the UI thread.
        if (maxLoops > 0 && loopCount >= maxLoops) {
            stopScroll();
            if (pendingText != null) {
                setText(pendingText);
                pendingText = null;
            }
        } else if (textWidth > getScreenWidth()) {
            if (scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
            }
            scrollTimer = new Timer();
            scrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the animation is started
                    // through post on the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollBack();
                        }
                    });
                }
            }, startDelay);
        } else {
            stopScroll();
            if (pendingText != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setText(pendingText);
                        pendingText = null;
                    }
                });
            }
        }
    }

    private void scrollBack() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        // Slides from the resting position to -textWidth, so the text's right edge ends at x = 0,
        // at resetSpeed.
        int start = -getTextWidth();
        int end;
        switch (getAlignment()) {
            case RIGHT:
                end = (getTextWidth() > getScreenWidth()) ? 0 : (getScreenWidth() - getTextWidth());
                break;
            case LEFT:
                end = 0;
                break;
            default:
                end = (getTextWidth() > getScreenWidth()) ? 0 : (getScreenWidth() - getTextWidth());
                break;
        }
        // Example: 1500 px of text on a 1080 px screen gives end 0 and distance 1500, so
        // resetSpeed 3000 takes round(1500 / (1080 / 3000)) = 4167 ms.
        int duration = computeDuration(Math.abs(start - end), resetSpeed);
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ObjectAnimator.ofFloat(this, "x", end, start);
        scrollAnimator.setDuration(duration);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Queued text ends the loop without counting it: scrolling is cleared first, so
                // setText skips stopScroll and its startScroll call starts a fresh cycle with
                // loopCount 0.
                if (pendingText != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrolling = false;
                            setText(pendingText);
                            pendingText = null;
                        }
                    });
                } else {
                    // Only a finished scroll-back with no queued text counts as a loop.
                    loopCount++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scheduleRestart();
                        }
                    });
                }
            }
        });
        scrollAnimator.start();
    }

    private void scheduleRestart() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        scrollTimer = new Timer(true);
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // pendingText is checked again after restartDelay, so text queued during the pause
                // is shown instead of another pass.
                if (pendingText != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrolling = false;
                            setText(pendingText);
                            pendingText = null;
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollOnce();
                        }
                    });
                }
            }
        }, restartDelay);
    }

    public void stopScroll() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise run onScrollFinished or scheduleRestart after the stop.
            scrollAnimator.removeAllListeners();
            scrollAnimator.cancel();
        }
        setHorizontalScrollBarEnabled(false);
        scrolling = false;
    }

    private int getTextWidth() {
        // Measures the text plus one extra character, so the width includes one glyph's worth of
        // margin.
        return (int) Math.ceil(getPaint().measureText(getText().toString() + "A"));
    }

    private int computeDuration(int distance, int speed) {
        // Equivalent to distance * speed / screenWidth, the time that moves one screen width in
        // speed milliseconds.
        return Math.round(distance / (((float) getScreenWidth()) / ((float) speed)));
    }
}
