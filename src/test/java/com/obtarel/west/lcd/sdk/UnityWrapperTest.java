/*
 * Checks each UnityWrapper entry point end to end against a live local server. It asserts on the
 * exact messages Unity receives and on the SDK's session state.
 */
package com.obtarel.west.lcd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.facebook.AccessToken;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;
import com.obtarel.west.lcd.sdk.internal.unity.UnityEventHandler;
import com.obtarel.west.lcd.sdk.internal.unity.UnityWrapper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric supplies the Android classes. Every test gets a fresh Host, hence a fresh server
 * whose first session user is userId 1, and stops that server afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop(0);
    }

    /**
     * A created session must reach three places: the request's callback with the whole content,
     * LCDSDK's current user parsed from it, and UnityEventHandler's OnSessionUpdate, along with
     * the page's OPEN and CLOSE events.
     */
    @Test
    public void createSessionMakesSessionAndTellsEventHandler() throws Exception {
        UnityWrapper.openSDKWebView(host.activity, "createSession", "{\"requestId\":\"r1\",\"country\":\"JP\"}", "Session");
        Host.loadPage();

        assertTrue(Host.await("Session.On").startsWith("Session.OnSuccess {\"requestId\":\"r1\",\"content\":{\"accessToken\""));
        // The country sent in the request params comes back in the session user, and "store-1" is
        // the store ID this server gives user 1.
        assertEquals("JP", LCDSDK.getCurrentUser().getCountry());
        assertEquals("store-1", LCDSDK.getCurrentUser().getStoreAccount().getStoreUserId());
        assertNotNull(Host.await("LCDUnityEventHandler.OnSDKWebViewProcess OPEN"));
        assertTrue(Host.await("LCDUnityEventHandler.OnSessionUpdate").contains("\"userId\":1"));
        assertNotNull(Host.await("LCDUnityEventHandler.OnSDKWebViewProcess CLOSE"));
    }

    /**
     * The purchase page ends on the lcdsdk error URL, so WebViewController reports its code, 402,
     * and a message naming the product.
     */
    @Test
    public void purchaseIsRefusedAsUnpaid() throws Exception {
        UnityWrapper.openSDKWebView(host.activity, "purchase", "{\"requestId\":\"r2\",\"productId\":\"gems100\"}", "Purchase");
        Host.loadPage();

        String reply = Host.await("Purchase.On");
        assertTrue(reply, reply.startsWith("Purchase.OnFailure {\"requestId\":\"r2\",\"type\":\"LCD_ERROR\",\"code\":402"));
        assertTrue(reply.contains("gems100"));
    }

    /**
     * Session user N links the account and a second session makes user N+1. loadAccount must then
     * switch the current user back to N and report both IDs.
     */
    @Test
    public void loadAccountSwitchesToLinkedAccount() throws Exception {
        host.session();
        long linked = LCDSDK.getCurrentUser().getUserId();
        UnityWrapper.openSDKWebView(host.activity, "linkAccount", "{\"requestId\":\"l\"}", "Link");
        Host.loadPage();
        // The link answer names the user it linked, and nothing else.
        assertEquals("Link.OnSuccess {\"requestId\":\"l\",\"content\":{\"userId\":" + linked + "}}", Host.await("Link.On"));
        host.session();

        UnityWrapper.openSDKWebView(host.activity, "loadAccount", "{\"requestId\":\"o\"}", "Load");
        Host.loadPage();

        // linked + 1 relies on this server giving each new session the next user ID.
        assertTrue(Host.await("Load.On").contains("\"newUserId\":" + linked + ",\"oldUserId\":" + (linked + 1)));
        assertEquals(linked, LCDSDK.getCurrentUser().getUserId());
    }

    /**
     * The invitation page opens even though the params are not JSON. Its URL carries the current
     * access token, which WebViewController adds because a session exists.
     */
    @Test
    public void invitationOpensCurrentUsersInvitationPage() throws Exception {
        host.session();
        UnityWrapper.openSDKWebView(host.activity, "invitation", "not read", "Invite");
        assertTrue(shadowOf(Host.shownWebView()).getLastLoadedUrl().contains("/web/invitation?accessToken="));
        Host.loadPage();

        // The expected reply has an empty requestId and no content key.
        assertEquals("Invite.OnSuccess {\"requestId\":\"\"}", Host.await("Invite.On"));
    }

    /**
     * Malformed params for linkAccount must fail at once with code 500 and show no dialog. An
     * action name UnityWrapper doesn't know falls back to the create_session page.
     */
    @Test
    public void unknownActionOpensCreateSessionAndMalformedParamsOpenNoPage() throws Exception {
        UnityWrapper.openSDKWebView(host.activity, "linkAccount", "{not json", "Bad");
        assertTrue(Host.await("Bad.On").startsWith("Bad.OnFailure {\"requestId\":\"\",\"type\":\"LCD_ERROR\",\"code\":500"));
        assertNull(ShadowDialog.getLatestDialog());

        UnityWrapper.openSDKWebView(host.activity, "openShop", "{}", "Unknown");
        assertTrue(shadowOf(Host.shownWebView()).getLastLoadedUrl().contains("/web/create_session?"));
    }

    /**
     * Bundles must arrive in the server's order with only id, name and quantity, as
     * InventoryCompletionHandler rebuilds them. An empty data string is accepted.
     */
    @Test
    public void inventoryBringsAccountsBundles() throws Exception {
        host.session();
        UnityWrapper.executeSDKHttpRequest(host.activity, "GET", "/bank/inventory", "{\"requestId\":\"b\"}", "", "Bank");

        assertEquals("Bank.OnSuccess {\"requestId\":\"b\",\"content\":{\"bundles\":[{\"id\":\"coins\",\"name\":\"Coins\",\"quantity\":100},"
                + "{\"id\":\"gems\",\"name\":\"Gems\",\"quantity\":5}]}}", Host.await("Bank.On"));
    }

    /**
     * Params other than requestId become query parameters, as the SMS caption shows. An unknown
     * path's 404 becomes OnFailure with code 404, and with null params there is no requestId key.
     */
    @Test
    public void httpRequestBringsServersAnswer() throws Exception {
        host.session();
        UnityWrapper.executeSDKHttpRequest(host.activity, "GET", "/invitation/", "{\"requestId\":\"h\",\"source\":\"SMS\"}", null, "Http");
        assertTrue(Host.await("Http.On").contains("\"caption\":\"Invited through SMS\""));

        UnityWrapper.executeSDKHttpRequest(host.activity, "DELETE", "/no/such/path", null, null, "Missing");
        assertTrue(Host.await("Missing.On").startsWith("Missing.OnFailure {\"type\":\"LCD_ERROR\",\"code\":404"));
    }

    /**
     * Malformed data gives a 500 failure that keeps the requestId, and requests with an empty
     * callback class must send Unity nothing.
     */
    @Test
    public void malformedDataFailsAndEmptyCallbackClassHearsNothing() throws Exception {
        host.session();
        UnityWrapper.executeSDKHttpRequest(host.activity, "POST", "/session/update", "{\"requestId\":\"m\"}", "{bad", "Bad");
        assertTrue(Host.await("Bad.On").startsWith("Bad.OnFailure {\"requestId\":\"m\",\"type\":\"LCD_ERROR\",\"code\":500"));

        UnityWrapper.executeSDKHttpRequest(host.activity, "GET", "/bank/inventory", null, null, "");
        UnityWrapper.executeSDKHttpRequest(host.activity, "POST", "/session/update", null, "{bad", "");
        // This answer comes from the last of the three requests. Once it is taken, only
        // event-handler messages may remain.
        UnityWrapper.executeSDKHttpRequest(host.activity, "GET", "/bank/inventory", null, null, "After");
        assertNotNull(Host.await("After.OnSuccess"));
        assertTrue(UnityPlayer.sent.toString(), UnityPlayer.sent.stream().allMatch(line -> line.startsWith("LCDUnityEventHandler.")));
    }

    /**
     * Before any link, Unity must hear OnFailure. After linking, the device account's token comes
     * back as content.token.
     */
    @Test
    public void googleAccountBringsTokenOfLinkedAccount() throws Exception {
        host.session();
        UnityWrapper.getGoogleAccount(host.activity, "g0", "Google");
        assertTrue(Host.await("Google.On").startsWith("Google.OnFailure {\"requestId\":\"g0\""));

        UnityWrapper.openSDKWebView(host.activity, "linkAccount", "{\"googleAccount\":\"player@gmail.com\"}", "Link");
        Host.loadPage();
        Host.await("Link.On");
        Account account = new Account("player@gmail.com", "com.google");
        shadowOf(AccountManager.get(host.activity)).addAccount(account);
        // The device must hold both the account and a token for "oauth2:email", GoogleTokenTask's
        // default scope.
        AccountManager.get(host.activity).setAuthToken(account, "oauth2:email", "google-token");
        UnityWrapper.getGoogleAccount(host.activity, "g1", "Google");

        assertEquals("Google.OnSuccess {\"requestId\":\"g1\",\"content\":{\"token\":\"google-token\"}}", Host.await("Google.On"));
    }

    /**
     * With no current Facebook token the answer is OnFailure; with one, its value comes back as
     * content.token.
     */
    @Test
    public void facebookTokenIsTheCurrentOne() throws Exception {
        UnityWrapper.getFacebookToken(host.activity, "app", "f0", "Facebook");
        assertTrue(Host.await("Facebook.On").startsWith("Facebook.OnFailure {\"requestId\":\"f0\""));

        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token"));
        UnityWrapper.getFacebookToken(host.activity, "app", "f1", "Facebook");
        // Clearing the token right after the call still gives success, because getFacebookToken
        // answers before it returns.
        AccessToken.setCurrentAccessToken(null);

        assertEquals("Facebook.OnSuccess {\"requestId\":\"f1\",\"content\":{\"token\":\"facebook-token\"}}", Host.await("Facebook.On"));
    }

    /**
     * Sharing by email answers OnSuccess and starts an Activity whose EXTRA_INTENT extra holds the
     * email. That email's subject names the session's user, 1.
     */
    @Test
    public void externalInvitationSharesByEmail() throws Exception {
        host.session();
        UnityWrapper.openExternalInvitationUI(host.activity, "EMAIL", "e", "Share");

        assertEquals("Share.OnSuccess {\"requestId\":\"e\"}", Host.await("Share.On"));
        Intent email = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("An invitation from player 1", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Each UnityEventHandler method must send exactly one message, in call order, to the
     * LCDUnityEventHandler object. The message is named after the event and carries its data as
     * text or JSON.
     */
    @Test
    public void eachEventReachesUnityEventHandler() throws Exception {
        UnityEventHandler handler = UnityEventHandler.getInstance();
        handler.onSDKWebViewProcess(LCDSDK.SDKWebViewProcess.OPEN);
        handler.onRemoteMessage("hello", "{}");
        handler.onSessionUpdate(new JSONObject("{\"accessToken\":\"t\"}"));
        handler.onSessionError(new SDKError(LCDError.ErrorType.LCD_ERROR, 401, "expired"));
        handler.onCapabilitiesUpdate(new JSONObject("{\"push\":true}"));
        handler.onGetSocialAccessToken(new JSONObject("{\"token\":\"s\"}"));

        assertEquals("[LCDUnityEventHandler.OnSDKWebViewProcess OPEN, "
                + "LCDUnityEventHandler.OnRemoteMessage {\"message\":\"hello\",\"extras\":\"{}\"}, "
                + "LCDUnityEventHandler.OnSessionUpdate {\"accessToken\":\"t\"}, "
                + "LCDUnityEventHandler.OnSessionError {\"type\":\"LCD_ERROR\",\"code\":401,\"message\":\"expired\"}, "
                + "LCDUnityEventHandler.OnCapabilitiesUpdate {\"push\":true}, "
                + "LCDUnityEventHandler.OnGetSocialAccessToken {\"token\":\"s\"}]", UnityPlayer.sent.toString());
    }
}
