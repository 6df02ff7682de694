/*
 * Runs HTTP requests against an address taken from baseUrl or the cloud_url string resource, one
 * at a time on a single background thread. request builds the full URL on the caller's thread. The
 * worker then opens the connection, writes the optional body, reads the reply only for status 200
 * and posts the result to the main looper. form supplies a url-encoded body, and readAll drains
 * the response stream. A non-200 status or an I/O error ends in onAnswer(null).
 */
package com.priratia.svwentrynaviapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the app maker's server (the cloud_url resource) on a worker thread; answers come
 * back on the UI thread.
 */
public class CloudClient {
    private static final String TAG = "CloudClient";

    /** The server's address; null means the cloud_url resource. */
    public static String baseUrl;

    public static final String FORM = "application/x-www-form-urlencoded";

    /**
     * One thread runs requests strictly in submission order, so a slow request delays every later
     * one.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Callbacks are posted to the main thread, so onAnswer may touch views.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    public interface Callback {
        /** The answer's text, or null when the server could not be reached or refused. */
        void onAnswer(String answer);
    }

    public static String getUrl(Context context, String path) {
        return (baseUrl != null ? baseUrl : context.getString(R.string.cloud_url)) + path;
    }

    /**
     * GET when body is null, else POST of the body with the given content type.
     */
    public static void request(Context context, String path, final String contentType, final Body body, final Callback callback) {
        // Resolved before queuing, so the context is not used on the worker thread.
        final String url = getUrl(context, path);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 5 s to connect and 15 s per read; a timeout raises an IOException, which
                    // leaves the answer null.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(15000);
                    // With no body the connection stays a GET; setDoOutput makes it a POST.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        // try-with-resources closes the output stream even when writeTo throws.
                        try (OutputStream out = connection.getOutputStream()) {
                            body.writeTo(out);
                        }
                    }
                    // Any other status leaves the answer null and its body unread.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        answer = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Logger.i(TAG, url + ": " + e);
                }
                // answer is reassigned above, so a final copy is needed for the inner Runnable to
                // capture it.
                final String result = answer;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAnswer(result);
                    }
                });
            }
        });
    }

    /** A form body (FORM) of key, value pairs; a null value is sent empty. */
    public static Body form(final String... pairs) {
        return new Body() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                StringBuilder text = new StringBuilder();
                // Pairs are read two at a time: form("a", "x y", "b", null) writes a=x+y&b=. Keys
                // are written as given, without encoding.
                for (int i = 0; i < pairs.length; i += 2) {
                    text.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                            .append(pairs[i + 1] == null ? "" : URLEncoder.encode(pairs[i + 1], "UTF-8"));
                }
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
