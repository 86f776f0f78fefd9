/*
 * Wraps raw GIF bytes and decodes them into frames on demand. load runs GifDecoder in a background
 * task, stores the frame list and loop count, then calls the callback; getFrames and getLoopCount
 * read those results afterwards. frames stays null until a load finishes, and that null is what
 * marks the decode as not done.
 */
package com.zenvovan.keyboard.sdk.model;

import com.zenvovan.keyboard.sdk.util.GifDecoder;
import com.zenvovan.keyboard.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * アニメーションGIF. フレームはloadで別スレッドで展開され、結果はメインスレッドに届きます.
 */
public class Gif {

    public interface LoadCallback {
        void onComplete(Gif gif);
    }

    private final byte[] data;
    private List<GifFrame> frames;
    private int loopCount;

    public Gif(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Empty until load has completed. A broken GIF completes with no frames.
     */
    public List<GifFrame> getFrames() {
        return frames != null ? frames : Collections.<GifFrame>emptyList();
    }

    /**
     * GIF loop count; 0 means forever.
     */
    public int getLoopCount() {
        return loopCount;
    }

    /**
     * A second call after completion answers at once with the frames already decoded.
     */
    public void load(final LoadCallback callback) {
        // Only a finished load answers at once; a call made while a decode is still running starts
        // another decode.
        if (frames != null) {
            if (callback != null) {
                callback.onComplete(this);
            }
            return;
        }
        ThreadUtil.callInBackground(new ThreadUtil.Task<List<GifFrame>>() {
            @Override
            public List<GifFrame> call() throws Exception {
                GifDecoder decoder = new GifDecoder();
                List<GifFrame> decoded = new ArrayList<>();
                // A status other than STATUS_OK leaves the list empty and loopCount unchanged,
                // which is how a broken GIF completes with no frames.
                if (decoder.read(data) == GifDecoder.STATUS_OK) {
                    for (int i = 0; i < decoder.getFrameCount(); i++) {
                        decoded.add(decoder.getFrame(i));
                    }
                    loopCount = decoder.getLoopCount();
                }
                return decoded;
            }

            @Override
            public void onFailure(Exception exception) {
                // An exception while decoding also ends in an empty, finished frame list, so the
                // callback sees the same result as for a broken GIF.
                frames = Collections.emptyList();
                if (callback != null) {
                    callback.onComplete(Gif.this);
                }
            }

            @Override
            public void onSuccess(List<GifFrame> result) {
                frames = result;
                if (callback != null) {
                    callback.onComplete(Gif.this);
                }
            }
        });
    }
}
