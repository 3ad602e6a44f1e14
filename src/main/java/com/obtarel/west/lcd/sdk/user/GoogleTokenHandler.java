/*
 * Handles the API reply that names the user's Google account. On success it reads the
 * googleAccount field and starts a GoogleTokenTask for that email, passing itself wrapped in a
 * GoogleTokenResultHandler. A request error or a missing field ends the flow by calling the token
 * callback with null, and a null callback is tolerated.
 */
package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.auth.GoogleTokenTask;
import com.obtarel.west.lcd.sdk.internal.web.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

final class GoogleTokenHandler implements ApiClient.Listener {
    final SocialAccount.ISocialTokenCallback tokenCallback;
    final Activity activity;

    GoogleTokenHandler(SocialAccount.ISocialTokenCallback tokenCallback, Activity activity) {
        this.tokenCallback = tokenCallback;
        this.activity = activity;
    }

    @Override
    public void onError(Exception error) {
        error.printStackTrace();

        if (tokenCallback != null) {
            tokenCallback.onComplete(null);
        }
    }

    @Override
    public void onResponse(int statusCode, JSONObject content) {
        try {
            String email = content.getString("googleAccount");
            new GoogleTokenTask(activity, email, null, new GoogleTokenResultHandler(this)).start();
        } catch (JSONException ex) {
            ex.printStackTrace();
            if (tokenCallback != null) {
                tokenCallback.onComplete(null);
            }
        }
    }
}
