/*
 * Walks through every UnityWrapper entry point on one Host, with requestIds numbered 1 to 11. It
 * waits for each reply before the next call, so each reply follows its own step.
 */
package com.obtarel.west.lcd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.facebook.AccessToken;
import com.obtarel.west.lcd.sdk.internal.unity.UnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part against the stand-in server: calls UnityWrapper as a game does and prints
 * what Unity receives. Run it with "mvn -q test -Dtest=UnityHostExample".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Host host;

    @Test
    public void run() throws Exception {
        host = new Host();
        // The country and city go to the server with the request, and the session made here is
        // used by the calls that follow.
        page("createSession", "{\"requestId\":\"1\",\"country\":\"JP\",\"city\":\"Osaka\"}", "SessionCallback");
        page("purchase", "{\"requestId\":\"2\",\"productId\":\"gems100\"}", "PurchaseCallback");
        // Links a Google account to the session user; getGoogleAccount below depends on this link.
        page("linkAccount", "{\"requestId\":\"3\",\"googleAccount\":\"player@gmail.com\"}", "LinkCallback");

        step("executeSDKHttpRequest GET /bank/inventory");
        UnityWrapper.executeSDKHttpRequest(host.activity, "GET", "/bank/inventory", "{\"requestId\":\"4\"}", null, "BankCallback");
        Host.await("BankCallback.On");
        step("executeSDKHttpRequest GET /invitation/");
        UnityWrapper.executeSDKHttpRequest(host.activity, "GET", "/invitation/", "{\"requestId\":\"5\",\"source\":\"EMAIL\"}", null, "HttpCallback");
        Host.await("HttpCallback.On");

        step("getGoogleAccount (the device holds player@gmail.com)");
        Account account = new Account("player@gmail.com", "com.google");
        shadowOf(AccountManager.get(host.activity)).addAccount(account);
        // The token is stored for "oauth2:email", the type GoogleTokenTask asks for when no scope
        // is given.
        AccountManager.get(host.activity).setAuthToken(account, "oauth2:email", "google-token-of-player");
        UnityWrapper.getGoogleAccount(host.activity, "6", "GoogleCallback");
        Host.await("GoogleCallback.On");
        step("getFacebookToken (the player logged in to Facebook)");
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-of-player"));
        // No await follows, because the Facebook token is read and answered synchronously, so the
        // reply is already sent when this call returns.
        UnityWrapper.getFacebookToken(host.activity, "standin-app", "7", "FacebookCallback");

        page("invitation", "{\"requestId\":\"8\"}", "InvitationCallback");
        step("openExternalInvitationUI LINE");
        UnityWrapper.openExternalInvitationUI(host.activity, "LINE", "9", "ShareCallback");
        Host.await("ShareCallback.On");
        // The share call starts another Activity, whose data string is printed.
        System.out.println("started: " + shadowOf(host.activity).getNextStartedActivity().getDataString());

        // A second session makes a new user, so loadAccount can then switch back to the account
        // linked above, as the printed user ID shows.
        page("createSession", "{\"requestId\":\"10\"}", "SessionCallback");
        page("loadAccount", "{\"requestId\":\"11\"}", "LoadCallback");
        System.out.println("current user: " + LCDSDK.getCurrentUser().getUserId());
        host.server.stop(0);
    }

    private void page(String action, String requestParams, String callbackClass) throws Exception {
        step("openSDKWebView " + action);
        UnityWrapper.openSDKWebView(host.activity, action, requestParams, callbackClass);
        Host.loadPage();
        Host.await(callbackClass + ".On");
        // Waiting for CLOSE as well keeps the next page from starting while this dialog is still
        // closing.
        Host.await("LCDUnityEventHandler.OnSDKWebViewProcess CLOSE");
    }

    private static void step(String call) {
        System.out.println(System.lineSeparator() + "> UnityWrapper." + call);
    }
}
