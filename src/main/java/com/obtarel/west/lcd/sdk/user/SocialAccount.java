/*
 * Gives callers one callback shape for social tokens. The Google path is asynchronous, through
 * ApiClient and GoogleTokenHandler, while the Facebook path answers at once.
 */
package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.obtarel.west.lcd.sdk.internal.web.ApiClient;
import com.obtarel.west.lcd.sdk.internal.web.HttpRequest;

/**
 * Fetches the player's Google and Facebook tokens. The callback gets null when there is none.
 */
public class SocialAccount {

    public interface ISocialTokenCallback {
        void onComplete(String token);
    }

    /**
     * Asks the server for the Google account linked to the user, then the device for its token.
     */
    public static void getGoogleAccount(Activity activity, ISocialTokenCallback callback) {
        ApiClient.request(HttpRequest.Method.GET, "/user/google", null, null, new GoogleTokenHandler(callback, activity));
    }

    public static void getFacebookToken(Activity activity, String facebookAppId, ISocialTokenCallback callback) {
        // The app ID is set before the token is read, and the callback runs on the calling thread
        // before this method returns.
        FacebookSdk.setApplicationId(facebookAppId);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        callback.onComplete(accessToken != null ? accessToken.getToken() : null);
    }
}
