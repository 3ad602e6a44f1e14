/*
 * Keeps the process's one session in static fields, which ApiClient and WebViewController read for
 * the access token. Sessions arrive two ways: requestSession POSTs to /session/<mode>, and
 * WebViewController passes on the results of session-making pages. Both go through updateSession,
 * which replaces token and user together and then tells the EventHandler.
 */
package com.obtarel.west.lcd.sdk.internal.session;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;
import com.obtarel.west.lcd.sdk.internal.unity.UnityEventHandler;
import com.obtarel.west.lcd.sdk.internal.web.HttpRequest;
import com.obtarel.west.lcd.sdk.internal.web.WebViewController;
import com.obtarel.west.lcd.sdk.user.StoreAccount;
import com.obtarel.west.lcd.sdk.user.User;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session's access token and user, takes each session the server answers with, and
 * tells the EventHandler about it.
 */
public class SessionManager {

    public enum Mode {
        UPDATE
    }

    /**
     * Null until the first session. While it is null, requests go out without an Authorization
     * header and pages without an accessToken parameter.
     */
    private static String accessToken;
    private static User currentUser;

    public static String getAccessToken() {
        return accessToken;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * Asks the server for a session. A failure reaches the EventHandler's onSessionError before the
     * callback.
     */
    public static void requestSession(Activity activity, Mode mode, final WebViewController.ResponseCallback callback) {
        // Mode.UPDATE posts to "/session/update". Locale.US keeps the lowercased path the same in
        // every device locale.
        HttpRequest.send(activity, HttpRequest.Method.POST, "/session/" + mode.name().toLowerCase(Locale.US), null, null, new WebViewController.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                try {
                    updateSession(content);
                } catch (JSONException ex) {
                    // Routing a parse failure through onFailure means a session answer without
                    // user or accessToken also reaches onSessionError, with code 500.
                    onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage()));
                    return;
                }
                callback.onSuccess(content);
            }

            @Override
            public void onFailure(LCDError error) {
                LCDSDK.getEventHandler().onSessionError(error);
                callback.onFailure(error);
            }
        });
    }

    /**
     * The user is built, and getString runs, before either field is assigned, so a JSONException
     * leaves the previous token and user untouched.
     */
    public static void updateSession(JSONObject content) throws JSONException {
        SessionUser user = new SessionUser(content.getJSONObject("user"));
        accessToken = content.getString("accessToken");
        currentUser = user;

        LCDSDK.EventHandler eventHandler = LCDSDK.getEventHandler();
        // A UnityEventHandler gets the server's whole session JSON instead of the parsed token and
        // user.
        if (eventHandler instanceof UnityEventHandler) {
            ((UnityEventHandler) eventHandler).onSessionUpdate(content);
        } else {
            eventHandler.onSessionUpdate(accessToken, currentUser);
        }
    }

    /**
     * Only userId is required. When they are absent, country, region, city and storeUserId default
     * to empty strings and developer defaults to false.
     */
    private static class SessionUser extends User {
        SessionUser(JSONObject user) throws JSONException {
            userId = user.getLong("userId");
            country = user.optString("country");
            region = user.optString("region");
            city = user.optString("city");
            developer = user.optBoolean("developer");
            storeAccount = new StoreAccount(user.optString("storeUserId"));
        }
    }
}
