/*
 * Static entry points that Unity calls to reach the SDK. Each one wraps the Unity callback class
 * name and a request id in a UnityOpenSDKWeb, then hands it to the web view controller, the HTTP
 * layer, the social account helpers or the current user's invitation flows, sometimes through an
 * adapter. Request ids are read from the JSON parameter strings Unity supplies, and a failure to
 * read them is only logged. A JSON failure in the request itself is reported back through the
 * callback as an LCD_ERROR with code 500.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.bank.VCBundle;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.web.HttpRequest;
import com.obtarel.west.lcd.sdk.internal.web.WebViewController;
import com.obtarel.west.lcd.sdk.user.SocialAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityWrapper {

    static final String TAG = UnityWrapper.class.getSimpleName();

    /**
     * Open webview
     *
     * @param activity      Current activity
     * @param action        "createSession", "purchase", "linkAccount", "loadAccount", "invitation"
     * @param requestParams JSON string
     * @param callbackClass Callback class name which would be sent event to Unity side
     */
    public static void openSDKWebView(Activity activity, String action, String requestParams, String callbackClass) {
        Logger.debug(TAG, "action : " + action);
        Logger.debug(TAG, "requestParameters : " + requestParams);
        Logger.debug(TAG, "callbackClass : " + callbackClass);

        // Stays empty if requestParams is not valid JSON or has no requestId, so the callback is
        // still created, just without an id.
        String requestId = "";
        try {
            requestId = new JSONObject(requestParams).getString("requestId");
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
        }

        UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackClass, requestId);

        // The invitation action skips parseAction and the request parameters entirely; it goes
        // through the current user's invitation UI, adapted by WebCompletionHandler.
        if (action.equals("invitation")) {
            LCDSDK.getCurrentUser().openInvitationUI(activity, new WebCompletionHandler(callback));
        } else {
            WebViewController.Action requestWebAction = parseAction(action);
            try {
                // Parsed a second time here; invalid JSON ends in an immediate onFailure instead
                // of opening the web view.
                JSONObject params = new JSONObject(requestParams);
                WebViewController.getInstance().open(activity, requestWebAction, params, callback);
            } catch (JSONException ex) {
                Logger.error(TAG, ex.getMessage(), ex);
                callback.onFailure(new SDKError(
                        LCDError.ErrorType.LCD_ERROR,
                        500,
                        ex.getLocalizedMessage()));
            }
        }
    }

    public static void executeSDKHttpRequest(Activity activity, String method, String path, String params, String data, String callbackClass) {
        Logger.debug(TAG, "method : " + method);
        Logger.debug(TAG, "path : " + path);
        Logger.debug(TAG, "parameters : " + params);
        Logger.debug(TAG, "data : " + data);
        Logger.debug(TAG, "callbackClass : " + callbackClass);

        JSONObject paramsObj = null;
        String requestId = null;
        try {
            // If params is valid JSON but lacks requestId, paramsObj is already assigned when
            // getString throws, so the parameters are still sent while requestId stays null.
            if (params != null && params.length() > 0) {
                paramsObj = new JSONObject(params);
                requestId = paramsObj.getString("requestId");
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
        }

        UnityOpenSDKWeb callback = null;
        // A null or empty callbackClass leaves callback null, so the request runs with no reply to
        // Unity.
        if (callbackClass != null && callbackClass.length() > 0) {
            callback = new UnityOpenSDKWeb(callbackClass, requestId);
        }

        // The inventory path is served by VCBundle instead of HTTP, so method, params and data are
        // ignored for it.
        if (path.equals("/bank/inventory")) {
            VCBundle.getAsList(activity, new InventoryCompletionHandler(callback));
        } else {
            JSONObject dataObj = null;
            try {
                if (data != null && data.length() > 0) {
                    dataObj = new JSONObject(data);
                }
                // method must be the exact name of an HttpRequest.Method constant, because
                // Enum.valueOf rejects anything else with IllegalArgumentException, which this
                // catch does not cover.
                HttpRequest.send(activity, HttpRequest.Method.valueOf(method), path, paramsObj, dataObj, callback);
            } catch (JSONException ex) {
                Logger.error(TAG, ex.getMessage(), ex);
                // No callback is created when the callback class is empty
                if (callback != null) {
                    callback.onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, 500, ex.getLocalizedMessage()));
                }
            }
        }
    }

    public static void getGoogleAccount(Activity activity, String requestId, String callbackClass) {
        UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackClass, requestId);
        SocialAccount.getGoogleAccount(activity, new SocialTokenCompletionHandler(callback));
    }

    public static void getFacebookToken(Activity activity, String facebookAppId, String requestId, String callbackClass) {
        UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackClass, requestId);
        SocialAccount.getFacebookToken(activity, facebookAppId, new SocialTokenCompletionHandler(callback));
    }

    public static void openExternalInvitationUI(Activity activity, String channel, String requestId, String callbackClass) {
        final UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackClass, requestId);
        LCDSDK.getCurrentUser().openExternalInvitationUI(activity, channel, new WebCompletionHandler(callback));
    }

    /**
     * Maps the action strings to web view actions. Anything unrecognised, including null, falls
     * back to CREATE_SESSION; for example, "foo" opens the create-session flow.
     */
    private static WebViewController.Action parseAction(String actionValue) {
        WebViewController.Action action = WebViewController.Action.CREATE_SESSION;
        if ("createSession".equals(actionValue)) {
            action = WebViewController.Action.CREATE_SESSION;
        } else if ("purchase".equals(actionValue)) {
            action = WebViewController.Action.PURCHASE;
        } else if ("linkAccount".equals(actionValue)) {
            action = WebViewController.Action.LINK_ACCOUNT;
        } else if ("loadAccount".equals(actionValue)) {
            action = WebViewController.Action.LOAD_ACCOUNT;
        }
        return action;
    }
}
