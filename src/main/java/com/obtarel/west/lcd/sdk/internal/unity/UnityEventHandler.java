/*
 * Relays SDK events to Unity by calling UnitySendMessage on the LCDUnityEventHandler object, with
 * one target method per event and a string payload. Events that arrive as JSON objects are passed
 * on as their text, while remote messages and session errors are first packed into small JSON
 * objects.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.user.User;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityEventHandler implements LCDSDK.EventHandler {

    private static final String TAG = UnityEventHandler.class.getSimpleName();
    private static UnityEventHandler instance;

    private UnityEventHandler() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards; the
     * private constructor leaves no other way to get one.
     */
    public static UnityEventHandler getInstance() {
        if (instance == null) {
            instance = new UnityEventHandler();
        }
        return instance;
    }

    @Override
    public void onSDKWebViewProcess(LCDSDK.SDKWebViewProcess sdkWebViewProcess) {
        Logger.debug(TAG, "onSDKWebViewProcess : " + sdkWebViewProcess);
        // Unity receives the value's toString text, so that text is what the Unity side must
        // match.
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSDKWebViewProcess", sdkWebViewProcess.toString());
    }

    @Override
    public void onRemoteMessage(String message, String extras) {
        Logger.debug(TAG, "onRemoteMessage : " + message + "\n" + extras);
        // The payload has the form {"message":...,"extras":...}, with extras kept as a string
        // rather than a nested object. If a put fails, the trace is printed and the object built
        // so far is still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", message);
            obj.put("extras", extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnRemoteMessage", obj.toString());
    }

    @Override
    public void onSessionUpdate(String accessToken, User user) {
    }

    /**
     * Session updates reach Unity through this overload, which takes an already built JSON object;
     * the interface overload above sends nothing.
     */
    public void onSessionUpdate(JSONObject obj) {
        Logger.debug(TAG, "onSessionUpdate : " + obj);
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSessionUpdate", obj.toString());
    }

    @Override
    public void onSessionError(LCDError error) {
        Logger.debug(TAG, "onSessionError : " + error.getErrorType() + " : " + error.getErrorCode() + " : " + error.getErrorMessage());
        // error must be non-null, since the log line already dereferences it. The payload carries
        // the type's string form, the numeric code and the message.
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", error.getErrorType().toString());
            obj.put("code", error.getErrorCode());
            obj.put("message", error.getErrorMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSessionError", obj.toString());
    }

    public void onCapabilitiesUpdate(JSONObject obj) {
        Logger.debug(TAG, "onCapabilitiesUpdate : " + obj);
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnCapabilitiesUpdate", obj.toString());
    }

    public void onGetSocialAccessToken(JSONObject obj) {
        Logger.debug(TAG, "onGetSocialAccessToken : " + obj);
        UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnGetSocialAccessToken", obj.toString());
    }
}
