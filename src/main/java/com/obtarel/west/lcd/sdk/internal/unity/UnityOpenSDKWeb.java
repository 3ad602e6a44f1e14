/*
 * Serves as the ResponseCallback for requests that come from Unity. Each result is wrapped
 * together with requestId and sent by UnitySendMessage to the object named callbackClass.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.web.WebViewController;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a result to the Unity callback object as "OnSuccess" or "OnFailure", with the request ID
 * it came for.
 */
final class UnityOpenSDKWeb implements WebViewController.ResponseCallback {
    final String callbackClass;
    final String requestId;

    UnityOpenSDKWeb(String callbackClass, String requestId) {
        this.callbackClass = callbackClass;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(JSONObject content) {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so a null requestId or content is
            // simply absent, as in {"type":"LCD_ERROR","code":404,...}.
            obj.put("requestId", requestId);
            obj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(callbackClass, "OnSuccess", obj.toString());
    }

    @Override
    public void onFailure(LCDError error) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("requestId", requestId);
            // The error is flattened to type name, code and message, for example type LCD_ERROR
            // with code 402.
            obj.put("type", error.getErrorType().toString());
            obj.put("code", error.getErrorCode());
            obj.put("message", error.getErrorMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(callbackClass, "OnFailure", obj.toString());
    }
}
