/*
 * Bridges GoogleTokenTask's listener to the GoogleTokenHandler it was made for, reading
 * tokenCallback when the token arrives. With no tokenCallback set, the token is dropped.
 */
package com.obtarel.west.lcd.sdk.user;

import com.obtarel.west.lcd.sdk.internal.auth.GoogleTokenTask;

/**
 * Hands the token of a GoogleTokenTask, null on failure, to the handler's token callback.
 */
final class GoogleTokenResultHandler implements GoogleTokenTask.Listener {
    final GoogleTokenHandler handler;

    GoogleTokenResultHandler(GoogleTokenHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(String token) {
        if (handler.tokenCallback != null) {
            handler.tokenCallback.onComplete(token);
        }
    }
}
