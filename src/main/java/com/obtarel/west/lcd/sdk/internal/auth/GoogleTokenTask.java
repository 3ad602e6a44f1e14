/*
 * Must be started with start(), not called through run(), because run() waits on AccountManager on
 * whatever thread calls it. The token type it asks for is "oauth2:" plus the scope, for example
 * "oauth2:email" when no scope is given.
 */
package com.obtarel.west.lcd.sdk.internal.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.log.Logger;

/**
 * Asks the device's AccountManager for the OAuth2 token of a Google account, off the UI thread,
 * and reports it, or null on failure, on the UI thread.
 */
public class GoogleTokenTask extends Thread {

    public interface Listener {
        void onComplete(String token);
    }

    private static final String TAG = GoogleTokenTask.class.getSimpleName();
    private static final String DEFAULT_SCOPE = "email";

    private final Activity activity;
    private final String email;
    private final String scope;
    private final Listener listener;

    public GoogleTokenTask(Activity activity, String email, String scope, Listener listener) {
        this.activity = activity;
        this.email = email;
        this.scope = scope != null ? scope : DEFAULT_SCOPE;
        this.listener = listener;
    }

    @Override
    public void run() {
        String token = null;
        try {
            // The last argument asks AccountManager to notify the user if authentication fails.
            // Any exception is logged and leaves token null.
            token = AccountManager.get(activity).blockingGetAuthToken(new Account(email, "com.google"), "oauth2:" + scope, true);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
        }
        final String result = token;
        activity.runOnUiThread(() -> listener.onComplete(result));
    }
}
