/*
 * Receives the HttpResponse produced by HttpConnection.connect.
 */
package com.zenvovan.keyboard.sdk.http;

/**
 * 通信の完了を受け取るコールバック. メインスレッドで呼ばれます.
 */
public interface HttpConnectionCallback {
    void onComplete(HttpResponse response);
}
