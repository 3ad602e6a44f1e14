/*
 * Receives a token from SocialAccount and answers the Unity request through web. A failure carries
 * code -1, the same code the SDK uses when no answer came.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;
import com.obtarel.west.lcd.sdk.user.SocialAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts a social token for UnityOpenSDKWeb: a token reports success as {"token"}, null reports
 * failure.
 */
final class SocialTokenCompletionHandler implements SocialAccount.ISocialTokenCallback {
    final UnityOpenSDKWeb web;

    SocialTokenCompletionHandler(UnityOpenSDKWeb web) {
        this.web = web;
    }

    @Override
    public void onComplete(String token) {
        // Null is the only failure signal the callback interface has, so no reason reaches Unity.
        if (token == null) {
            web.onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, -1, "Can't get token"));
            return;
        }
        try {
            web.onSuccess(new JSONObject().put("token", token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
