/*
 * Downloads one image per call: load starts a new thread that opens the URL and decodes the
 * response body into a Bitmap. It then passes the bitmap, any error and the HTTP status to
 * Callback on the main thread. Nothing is cached or shared between calls.
 */
package com.norbemex.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载. Loads an image on a new thread and answers on the main thread.
 */
class ImageLoader {

    interface Callback {
        /**
         * error is null on success. network is the HTTP status, or 0 when no answer came.
         */
        void onLoaded(Bitmap bitmap, Exception error, int network);
    }

    private ImageLoader() {}

    static void load(final String url, final Callback callback) {
        // The handler is built on the main looper, so the callback runs there whichever thread
        // calls load.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                int status = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        // status stays 0 when the connection fails before a response code arrives,
                        // for example when either 10-second timeout expires.
                        status = connection.getResponseCode();
                        // On a status such as 404, getInputStream throws, so the callback gets
                        // status 404 together with that exception.
                        InputStream in = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // decodeStream returns null for data it cannot decode, so this branch ensures
                    // a null error always comes with a non-null bitmap.
                    if (bitmap == null) {
                        error = new IOException("Not an image: " + url);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception resultError = error;
                final int resultStatus = status;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(result, resultError, resultStatus);
                        }
                    }
                });
            }
        }).start();
    }
}
