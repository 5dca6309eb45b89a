/*
 * Wraps one OkHttpClient behind a lazily built singleton. sendRequest, sendJson, upload and
 * download each build a Request and hand it to send. send adds the non-null headers, enqueues the
 * call and reports the outcome as exactly one ResponseCallback call carrying the caller's
 * RequestTag. Non-success replies go to onFailure with the body, or the status message when the
 * body is empty. Successful replies go to onResponse with the body text, or for downloads with the
 * saved file's path.
 */
package app.chat;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * The app's one HTTP client. Callbacks come on okhttp's threads.
 */
public class RequestManager {
    private static RequestManager instance;
    /**
     * Every request goes through this single client, so all calls share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Identifies a request in its callbacks. type is always set. peer, recordId and timestamp are
     * set only by the four-argument constructor; otherwise they stay null, null and 0.
     */
    public static class RequestTag {
        private final ApiEndpoints.ApiType type;
        private String peer;
        private Long recordId;
        private long timestamp;

        public RequestTag(ApiEndpoints.ApiType type) {
            this.type = type;
        }

        public RequestTag(ApiEndpoints.ApiType type, String peer, long recordId, long timestamp) {
            this(type);
            this.peer = peer;
            this.recordId = recordId;
            this.timestamp = timestamp;
        }

        public ApiEndpoints.ApiType getType() {
            return type;
        }

        public String getPeer() {
            return peer;
        }

        /**
         * Null for tags made with the one-argument constructor; otherwise the boxed long given.
         */
        public Long getRecordId() {
            return recordId;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public interface ResponseCallback {
        void onResponse(RequestTag tag, Request request, int code, Headers headers, String response);

        void onFailure(RequestTag tag, Request request, String error);

        void onProgress(RequestTag tag, String fileName, long written, long total);
    }

    /**
     * method 0 sends a GET with params in the query string, 1 a POST form.
     */
    public void sendRequest(RequestTag tag, String url, int method, Map<String, String> headers,
                            Map<String, String> params, ResponseCallback cb) {
        Request.Builder builder = new Request.Builder();
        try {
            // Any method value other than 0, not only 1, takes the POST branch.
            if (method == 0) {
                // HttpUrl.get throws IllegalArgumentException for a malformed url, which the catch
                // below turns into onFailure.
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        urlBuilder.addQueryParameter(e.getKey(), e.getValue());
                    }
                }
                builder.url(urlBuilder.build());
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
                // The String form of url() also rejects a malformed url with an
                // IllegalArgumentException.
                builder.url(url).post(form.build());
            }
        } catch (RuntimeException e) {
            // This failure is reported synchronously on the caller's thread with a null request,
            // unlike network failures, which arrive later from okhttp.
            cb.onFailure(tag, null, "error url");
            return;
        }
        send(tag, builder, headers, cb, null);
    }

    public void sendJson(RequestTag tag, String url, Map<String, String> headers, JSONObject json, ResponseCallback cb) {
        // The JSON text is sent as UTF-8. This method has no catch, so a malformed url throws to
        // the caller instead of reaching onFailure.
        RequestBody body = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));
        send(tag, new Request.Builder().url(url).post(body), headers, cb, null);
    }

    public void upload(RequestTag tag, String url, Map<String, String> headers, RequestBody body, ResponseCallback cb) {
        send(tag, new Request.Builder().url(url).post(body), headers, cb, null);
    }

    /**
     * Saves the body to target; the response string handed back is target's path.
     */
    public void download(RequestTag tag, String url, File target, ResponseCallback cb) {
        // A plain GET with no headers. The non-null target makes send stream the body into the
        // file.
        send(tag, new Request.Builder().url(url), null, cb, target);
    }

    private void send(final RequestTag tag, Request.Builder builder, Map<String, String> headers,
                      final ResponseCallback cb, final File target) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // Entries with null values are skipped. header() replaces any earlier value under
                // the same name.
                if (e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        final Request request = builder.build();
        // enqueue returns at once, and the callbacks below run on okhttp's dispatcher threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException's message can be null, so callers may receive a null error.
                cb.onFailure(tag, request, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on every branch, including when a
                // callback throws.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        String body = r.body().string();
                        // The status message is the fallback only when the error body is empty;
                        // for example, a 500 with body "oops" reports "oops".
                        cb.onFailure(tag, request, body.isEmpty() ? r.message() : body);
                    } else if (target != null) {
                        // The file is fully written and its sink closed before onResponse is told
                        // the path.
                        try (BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                            sink.writeAll(r.body().source());
                        }
                        cb.onResponse(tag, request, r.code(), r.headers(), target.getAbsolutePath());
                    } else {
                        cb.onResponse(tag, request, r.code(), r.headers(), r.body().string());
                    }
                }
            }
        });
    }

    /**
     * Appends names[i]=values[i] to base as query parameters.
     */
    public static String buildUrl(String base, String[] names, String[] values) {
        HttpUrl.Builder builder = HttpUrl.get(base).newBuilder();
        for (int i = 0; i < names.length; i++) {
            builder.addQueryParameter(names[i], values[i]);
        }
        return builder.toString();
    }
}
