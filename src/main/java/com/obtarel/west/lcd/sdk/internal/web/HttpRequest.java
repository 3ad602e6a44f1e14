/*
 * Adapts ApiClient's raw status and content to a ResponseCallback. Anything but 2xx maps to an
 * SDKError whose code is the HTTP status and whose message is the server's "message" field.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;

import org.json.JSONObject;

/**
 * Calls the game's server through ApiClient. A 2xx answer reaches the callback's onSuccess, any
 * other answer or a failed request its onFailure. The callback may be null.
 */
public class HttpRequest {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    public static void send(Activity activity, Method method, String path, JSONObject params, JSONObject data, final WebViewController.ResponseCallback callback) {
        ApiClient.request(method, path, params, data, new ApiClient.Listener() {
            @Override
            public void onResponse(int statusCode, JSONObject content) {
                if (callback == null) {
                    return;
                }
                // Integer division picks the status class: 200 and 204 give 2 and succeed, while
                // 404 gives 4 and fails with code 404.
                if (statusCode / 100 == 2) {
                    callback.onSuccess(content);
                } else {
                    callback.onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, statusCode, content.optString("message")));
                }
            }

            @Override
            public void onError(Exception error) {
                if (callback != null) {
                    // No status exists here, so the code is -1 and the message is the exception's.
                    callback.onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, -1, error.getMessage()));
                }
            }
        });
    }
}
