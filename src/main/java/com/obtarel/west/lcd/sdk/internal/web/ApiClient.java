/*
 * Each call opens its own HttpURLConnection to the URL that url() builds. The token is read from
 * SessionManager when the thread runs, not when request is called. Data, when given, becomes a
 * UTF-8 JSON body.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.session.SessionManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Raw client of the game's server. A request runs on a background thread, carries the session's
 * access token once there is one, and its listener hears the answer on the UI thread.
 */
public class ApiClient {

    public interface Listener {
        void onResponse(int statusCode, JSONObject content);

        void onError(Exception error);
    }

    public static void request(final HttpRequest.Method method, final String path, final JSONObject params, final JSONObject data, final Listener listener) {
        // Created on the calling thread but bound to the main Looper, so results arrive on the UI
        // thread whichever thread called request.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url(path, params).toString()).openConnection();
                connection.setRequestMethod(method.name());
                String accessToken = SessionManager.getAccessToken();
                if (accessToken != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                }
                if (data != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(data.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int statusCode = connection.getResponseCode();
                String body = "";
                // Statuses of 400 and above come on the error stream, which may be null when the
                // server sent no body; the body then stays empty.
                try (InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (in != null) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                // An empty body becomes an empty object, so a 204 still reaches the listener with
                // content. A body that is not a JSON object throws and goes to onError instead.
                JSONObject content = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                handler.post(() -> listener.onResponse(statusCode, content));
            } catch (Exception ex) {
                // Any failure, from a bad URL to an unreachable host or an unreadable body,
                // reaches onError on the UI thread. Exactly one of onResponse and onError is
                // posted per request.
                handler.post(() -> listener.onError(ex));
            }
        }).start();
    }

    /**
     * The server URL of the path, with each of params (may be null) in its query.
     */
    static Uri.Builder url(String path, JSONObject params) {
        Uri.Builder builder = Uri.parse(LCDSDK.getServerUrl() + path).buildUpon();
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, params.optString(key));
            }
        }
        return builder;
    }
}
