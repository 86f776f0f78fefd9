/*
 * Talks to the stamp server through one shared instance bound to the application context. Server
 * URLs come from the ApplicationInfo that DatabaseManager returns. Each public request goes
 * through request, which reports failure at once when the URL is missing, otherwise sends a GET
 * and drops any answer older than the latest clear. The callbacks then parse the answer into
 * StampRecommend items, StampAction items, a page of Stamp plus PageInfo, or ImageData. connect is
 * the raw path without the generation check; StampAdapter uses it for thumbnails.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.Context;
import android.text.TextUtils;

import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.http.HttpConnection;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;
import com.zenvovan.keyboard.sdk.http.Method;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.ImageData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * スタンプサーバとの通信. サーバのURLは設定値取得で保存されたものを使います.
 * <ul>
 * <li>おすすめURL (GET): {"recommends": [recommend, ...], "actions": [action, ...]}.
 * package_name を付けるとそのアプリ向けの actions を返します.</li>
 * <li>一覧URL (GET, cursor, query): {"stamps": [stamp, ...], "has_more": bool, "next_cursor": int}</li>
 * <li>取得URL (GET, id): スタンプの画像そのもの</li>
 * </ul>
 * Answers come on the main thread. After clear, answers to earlier requests are dropped.
 */
public class StampManager {

    public interface StampRecommendCallback {
        void onRecommendsLoaded(List<StampRecommend> recommends);

        void onError();
    }

    public interface RecommendCallback {
        void onSuccess(List<StampAction> actions);

        void onFailure();
    }

    public interface PageCallback {
        void onSuccess(PageInfo pageInfo, List<Stamp> stamps);

        void onFailure();
    }

    public interface ImageCallback {
        void onImageLoaded(Stamp stamp, ImageData data);

        void onImageFailed(Stamp stamp);
    }

    /**
     * Paging state from one list answer. has_more and next_cursor are read with optBoolean and
     * optInt, so missing keys give false and 0.
     */
    public static class PageInfo {
        private final boolean hasMore;
        private final int nextCursor;

        PageInfo(boolean hasMore, int nextCursor) {
            this.hasMore = hasMore;
            this.nextCursor = nextCursor;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public int getNextCursor() {
            return nextCursor;
        }
    }

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static StampManager instance;

    private final Context context;
    /**
     * Counts clear calls. Each request remembers the value it was sent with.
     */
    private int generation;

    private StampManager(Context context) {
        this.context = context;
    }

    public static StampManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so a short-lived context passed in is not held by the
            // static field.
            instance = new StampManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the answers of every request made so far.
     */
    public void clear() {
        // For example, a request sent at generation 3 is answered after clear has moved the count
        // to 4; 3 != 4, so the answer is dropped.
        generation++;
    }

    public void connect(Method method, String url, Map<String, Object> params, Map<String, String> headers,
                        HttpConnectionCallback callback) {
        HttpConnection.connect(method, url, params, headers, callback);
    }

    private ApplicationInfo getApplicationInfo() {
        // May be null, in which case every request below gets a null URL and fails at once.
        return DatabaseManager.sharedInstance(context).getApplicationInfo();
    }

    /**
     * Like connect, but the callback runs only if clear was not called meanwhile. A missing URL
     * answers a failure at once.
     */
    private void request(String url, Map<String, Object> params, final HttpConnectionCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // Runs synchronously, before request returns. Status 0 makes isSuccess false, so each
            // parser reports failure.
            callback.onComplete(new HttpResponse(0, null));
            return;
        }
        // Captured at send time and compared again when the answer arrives.
        final int requestGeneration = generation;
        connect(Method.GET, url, params, null, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                if (requestGeneration == generation) {
                    callback.onComplete(response);
                }
            }
        });
    }

    public void requestRecommends(final StampRecommendCallback callback) {
        ApplicationInfo info = getApplicationInfo();
        // No package_name is sent. The answer's "recommends" array is read and its "actions" array
        // is ignored.
        request(info == null ? null : info.getStampRecommendsURL(), null, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                // A non-2xx answer or a body that is not a JSON object goes to onError.
                JSONObject root = response.isSuccess() ? response.parseJsonObject() : null;
                if (root == null) {
                    callback.onError();
                    return;
                }
                List<StampRecommend> recommends = new ArrayList<>();
                JSONArray array = root.optJSONArray("recommends");
                // A missing array yields an empty list that still counts as success; non-object
                // items are skipped.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        recommends.add(StampRecommend.fromJson(item));
                    }
                }
                callback.onRecommendsLoaded(recommends);
            }
        });
    }

    public void getRecommends(String packageName, final RecommendCallback callback) {
        ApplicationInfo info = getApplicationInfo();
        Map<String, Object> params = new HashMap<>();
        // A null package name is left out of the query by encode, so the request then matches
        // requestRecommends's, though here "actions" is read.
        params.put("package_name", packageName);
        request(info == null ? null : info.getStampRecommendsURL(), params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                JSONObject root = response.isSuccess() ? response.parseJsonObject() : null;
                if (root == null) {
                    callback.onFailure();
                    return;
                }
                List<StampAction> actions = new ArrayList<>();
                JSONArray array = root.optJSONArray("actions");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        actions.add(StampAction.fromJson(item));
                    }
                }
                callback.onSuccess(actions);
            }
        });
    }

    /**
     * A null query lists all stamps.
     */
    public void getStamps(int cursor, String query, final PageCallback callback) {
        ApplicationInfo info = getApplicationInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("cursor", cursor);
        // A null query is left out of the URL entirely, because encode skips null values.
        params.put("query", query);
        request(info == null ? null : info.getStampListURL(), params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                JSONObject root = response.isSuccess() ? response.parseJsonObject() : null;
                if (root == null) {
                    callback.onFailure();
                    return;
                }
                List<Stamp> stamps = new ArrayList<>();
                JSONArray array = root.optJSONArray("stamps");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        stamps.add(Stamp.fromJson(item));
                    }
                }
                // Missing keys give has_more false and next_cursor 0, so an incomplete answer
                // reads as the last page.
                callback.onSuccess(new PageInfo(root.optBoolean("has_more"), root.optInt("next_cursor")), stamps);
            }
        });
    }

    /**
     * The image comes from the get URL by the stamp's id; an answer that is no image fails.
     */
    public void loadImage(final Stamp stamp, final ImageCallback callback) {
        ApplicationInfo info = getApplicationInfo();
        Map<String, Object> params = new HashMap<>();
        // The stamp is fetched by its id, sent as the "id" query parameter.
        params.put("id", stamp.getId());
        request(info == null ? null : info.getStampGetURL(), params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                // Non-2xx answers and empty bodies fail without building ImageData.
                if (response.isSuccess() && response.getBody().length > 0) {
                    ImageData data = new ImageData(response.getBody());
                    // A GIF is accepted as is. Any other format must yield a bitmap from
                    // getBitmap, otherwise onImageFailed is called.
                    if (data.getFormat() == com.zenvovan.keyboard.sdk.util.ImageFormat.GIF || data.getBitmap() != null) {
                        callback.onImageLoaded(stamp, data);
                        return;
                    }
                }
                callback.onImageFailed(stamp);
            }
        });
    }
}
