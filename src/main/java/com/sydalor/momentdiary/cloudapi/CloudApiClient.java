package com.sydalor.momentdiary.cloudapi;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudbackup.CloudServerStatusManager;
import com.sydalor.momentdiary.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client of the backup server. The server address is the setting cloud_server_url (default
 * shared preferences), or when that is not set the string resource of the same name.
 * Requests made with a user name and password carry them as HTTP Basic authentication. Every call
 * blocks, so it must run off the main thread.
 */
public class CloudApiClient {

    /** Status reported when the server could not be reached. */
    public static final int NO_CONNECTION = 0;

    /** The setting that overrides the string resource cloud_server_url. */
    public static final String KEY_SERVER_URL = "cloud_server_url";

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 60000;

    /** A server answer: the HTTP status (NO_CONNECTION when there was none) and the body. */
    public static class Response {
        private final int status;
        private final byte[] body;

        Response(int status, byte[] body) {
            this.status = status;
            this.body = body != null ? body : new byte[0];
        }

        public int getStatus() {
            return status;
        }

        public boolean isOk() {
            return status == HttpURLConnection.HTTP_OK;
        }

        public byte[] getBody() {
            return body;
        }

        public String getText() {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }

        /** The body as a JSON object; an empty object when it is not JSON. */
        public JSONObject getJson() {
            try {
                return new JSONObject(getText());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    private final String userName;
    private final String password;

    /** A client for requests that need no account. */
    public CloudApiClient() {
        this(null, null);
    }

    public CloudApiClient(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public static String getBaseUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .getString(KEY_SERVER_URL, App.getContext().getString(R.string.cloud_server_url));
        return url.endsWith("/") ? url : url + "/";
    }

    /** Encodes one path segment or form value. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Response get(String path) {
        return request("GET", path, null, null);
    }

    public Response delete(String path) {
        return request("DELETE", path, null, null);
    }

    /** Sends the fields as a form; null values are left out. */
    public Response send(String method, String path, Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
        }
        try {
            return request(method, path, "application/x-www-form-urlencoded; charset=UTF-8",
                    sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Response putBytes(String path, byte[] data) {
        return request("PUT", path, "application/octet-stream", data);
    }

    private Response request(String method, String path, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            if (userName != null) {
                String credentials = userName + ":" + (password != null ? password : "");
                conn.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            Response response = new Response(status, readAll(in));
            CloudServerStatusManager.onServerAnswer(response);
            return response;
        } catch (IOException e) {
            Log.e(e);
            return new Response(NO_CONNECTION, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
