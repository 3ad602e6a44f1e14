/*
 * Runs an action's web page and turns the page's final navigation into a ResponseCallback result.
 * open builds /web/<action> from the server URL, the params and the current access token, shows
 * the WebView in a dialog, and fires the OPEN event. The WebViewClient watches every navigation;
 * one to the lcdsdk scheme dismisses the dialog, whose dismiss listener fires CLOSE, and is parsed
 * as the result.
 */
package com.obtarel.west.lcd.sdk.internal.web;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;
import com.obtarel.west.lcd.sdk.internal.session.SessionManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the server's page for an action in a full-screen dialog. The page ends by going to
 * "lcdsdk://complete?content=JSON" or "lcdsdk://error?code=N&message=TEXT", which closes the
 * dialog and reaches the callback.
 */
public class WebViewController {

    public enum Action {
        CREATE_SESSION, PURCHASE, LINK_ACCOUNT, LOAD_ACCOUNT, INVITATION
    }

    public interface ResponseCallback {
        void onSuccess(JSONObject content);

        void onFailure(LCDError error);
    }

    private static final String SCHEME = "lcdsdk://";
    /**
     * Created lazily on the first getInstance. It holds no per-page state, because each open
     * builds its own dialog and client.
     */
    private static WebViewController instance;

    public static WebViewController getInstance() {
        if (instance == null) {
            instance = new WebViewController();
        }
        return instance;
    }

    public void open(Activity activity, final Action action, JSONObject params, final ResponseCallback callback) {
        // Action names become lowercase paths: CREATE_SESSION opens "/web/create_session", with
        // params as query parameters.
        Uri.Builder url = ApiClient.url("/web/" + action.name().toLowerCase(Locale.US), params);
        String accessToken = SessionManager.getAccessToken();
        if (accessToken != null) {
            url.appendQueryParameter("accessToken", accessToken);
        }

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                if (!pageUrl.startsWith(SCHEME)) {
                    // Ordinary pages load normally. Returning true below stops the WebView from
                    // loading the lcdsdk URL itself.
                    return false;
                }
                dialog.dismiss();
                Uri answer = Uri.parse(pageUrl);
                if (!"complete".equals(answer.getHost())) {
                    callback.onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, Integer.parseInt(answer.getQueryParameter("code")), answer.getQueryParameter("message")));
                    return true;
                }
                JSONObject content;
                try {
                    content = new JSONObject(answer.getQueryParameter("content"));
                    // Only these two actions carry a session in their content. updateSession
                    // stores it and tells the EventHandler before the callback hears success.
                    if (action == Action.CREATE_SESSION || action == Action.LOAD_ACCOUNT) {
                        SessionManager.updateSession(content);
                    }
                } catch (JSONException ex) {
                    callback.onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage()));
                    return true;
                }
                callback.onSuccess(content);
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.setOnDismissListener(d -> LCDSDK.getEventHandler().onSDKWebViewProcess(LCDSDK.SDKWebViewProcess.CLOSE));
        webView.loadUrl(url.toString());
        dialog.show();
        LCDSDK.getEventHandler().onSDKWebViewProcess(LCDSDK.SDKWebViewProcess.OPEN);
    }
}
