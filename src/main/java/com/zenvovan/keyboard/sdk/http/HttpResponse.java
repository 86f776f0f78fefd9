package com.zenvovan.keyboard.sdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 通信結果. 接続できなかった場合はステータスコードが0で、失敗扱いになります.
 */
public class HttpResponse {
    private final int statusCode;
    private final byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body != null ? body : new byte[0];
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Only 2xx answers count as success.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getBodyString() {
        return new String(body, Charset.forName("UTF-8"));
    }

    /**
     * Null when the body is not a JSON object.
     */
    public JSONObject parseJsonObject() {
        try {
            return new JSONObject(getBodyString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when the body is not a JSON array.
     */
    public JSONArray parseJsonArray() {
        try {
            return new JSONArray(getBodyString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when the body is not an image.
     */
    public Bitmap parseBitmap() {
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}
