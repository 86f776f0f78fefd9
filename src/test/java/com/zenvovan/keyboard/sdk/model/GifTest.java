/*
 * Decodes a small hand-built animated GIF through ImageData and Gif.load and checks its frames,
 * delays and loop count. It then plays the GIF in a GifImageView while Robolectric's main looper
 * is advanced by the frame delays. load() turns the callback into a return value by polling, and
 * shown() reads the frame the view currently shows. Further tests check that detaching and
 * re-attaching the view keeps playback going, and that a cut-short file still loads, with no
 * frames.
 */
package com.zenvovan.keyboard.sdk.model;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.util.ImageFormat;
import com.zenvovan.keyboard.sdk.widget.GifImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GifTest {

    /**
     * A 2x1 animated GIF: red|blue for 100 ms, then blue|red for 200 ms, played 3 times.
     */
    private static final byte[] ANIMATION = bytes(
            'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
            0x21, 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 3, 0, 0,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x44, 0x0A, 0,
            0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x0C, 0x0A, 0,
            0x3B);

    /**
     * Lets the table be written as ints, including values over 127, each narrowed to a byte.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Gif.load answers through a callback, and polling until the list has an entry waits out any
     * decoding done off the calling thread.
     */
    private static Gif load(byte[] data) throws Exception {
        List<Gif> loaded = new ArrayList<>();
        new ImageData(data).getGif().load(loaded::add);
        KeyboardSDKTest.waitFor(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    /** The colour of the left pixel the view shows. */
    private static int shown(GifImageView view) {
        // The view's drawable is expected to be a BitmapDrawable holding the current frame.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void decodesFramesAndPlaysThem() throws Exception {
        assertEquals(ImageFormat.GIF, new ImageData(ANIMATION).getFormat());
        Gif gif = load(ANIMATION);
        List<GifFrame> frames = gif.getFrames();
        assertEquals(2, frames.size());
        assertEquals(Color.RED, frames.get(0).getBitmap().getPixel(0, 0));
        assertEquals(Color.BLUE, frames.get(0).getBitmap().getPixel(1, 0));
        assertEquals(Color.BLUE, frames.get(1).getBitmap().getPixel(0, 0));
        // The delays are in milliseconds, and the looper idles below advance by these same values.
        assertEquals(Arrays.asList(100, 200), Arrays.asList(frames.get(0).getDelay(), frames.get(1).getDelay()));
        assertEquals(3, gif.getLoopCount());

        // The preview shows each frame for its delay.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifImageView view = new GifImageView(activity);
        activity.setContentView(view);
        view.setImageGif(gif);
        assertEquals(Color.RED, shown(view));
        // Advancing 100 ms, the first delay, moves to frame 2. Another 200 ms, frame 2's delay,
        // wraps back to frame 1 because the loop count is not used up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, shown(view));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(Color.RED, shown(view));
    }

    @Test
    public void playsOnAfterReattach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifImageView view = new GifImageView(activity);
        activity.setContentView(view);
        view.setImageGif(load(ANIMATION));
        // Swapping content views detaches the GifImageView and then attaches it again, yet the 100
        // ms step after that must still reach the blue-first frame.
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, shown(view));
    }

    @Test
    public void brokenGifHasNoFrames() throws Exception {
        // A copy cut to its first 20 bytes must still call back, just with an empty frame list
        // instead of an error.
        assertTrue(load(Arrays.copyOf(ANIMATION, 20)).getFrames().isEmpty());
    }
}
