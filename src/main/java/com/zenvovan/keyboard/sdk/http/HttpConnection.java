/*
 * Performs one HTTP exchange with HttpURLConnection. connect hands execute to
 * ThreadUtil.callInBackground and routes the outcome to the callback. A response is passed through
 * as is, and an exception becomes a status-0 HttpResponse, which isSuccess treats as failure.
 * execute encodes the parameters once: GET appends them as a query string, and POST writes them as
 * a form body. It then reads the status and the whole body and always disconnects.
 */
package com.zenvovan.keyboard.sdk.http;

import android.net.Uri;

import com.zenvovan.keyboard.sdk.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HttpURLConnectionで1回の通信を行います. 通信は別スレッドで行い、結果はメインスレッドに返します.
 * パラメータはGETではクエリに、POSTではフォーム形式の本文に入ります.
 */
public class HttpConnection {
    /**
     * Used for both the connect timeout and the read timeout, so a slow server can take up to 15
     * seconds at each stage.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Only static methods are offered, so no instances are made.
     */
    private HttpConnection() {}

    public static void connect(final Method method, final String url, final Map<String, Object> params,
                               final Map<String, String> headers, final HttpConnectionCallback callback) {
        ThreadUtil.callInBackground(new ThreadUtil.Task<HttpResponse>() {
            @Override
            public HttpResponse call() throws Exception {
                return execute(method, url, params, headers);
            }

            @Override
            public void onFailure(Exception exception) {
                // No connection, a bad URL or a broken stream all answer status 0.
                if (callback != null) {
                    // A null body is replaced by an empty array in HttpResponse, so callers can
                    // read getBody without null checks.
                    callback.onComplete(new HttpResponse(0, null));
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                if (callback != null) {
                    callback.onComplete(response);
                }
            }
        });
    }

    static HttpResponse execute(Method method, String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        // The same encoded string serves as the GET query or the POST body.
        String query = encode(params);
        String target = url;
        if (method == Method.GET && query.length() > 0) {
            // Appends with "&" if the URL already has a query. For example, "/list?x=1" with
            // cursor=2 becomes "/list?x=1&cursor=2".
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (method == Method.POST) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type passed in for a
                // POST.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                // With no non-null parameters, the body is empty.
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // For status 400 and above, the body is on the error stream. That stream can be null,
            // which readAll turns into an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, readAll(in));
        } finally {
            // Runs whether the exchange succeeded or threw, so the connection is released in every
            // case.
            connection.disconnect();
        }
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Null values are omitted entirely, not sent as "null".
                if (param.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Keys and values are percent-encoded. For example, {cursor: 2, query: "a b"}
                // gives "cursor=2&query=a%20b", with pairs in the map's iteration order.
                builder.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(String.valueOf(param.getValue())));
            }
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream even when reading fails partway.
            in.close();
        }
    }
}
