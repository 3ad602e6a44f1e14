/*
 * Runs User account and invitation flows under Robolectric against a new Host for each test, with
 * a session opened in setUp and the server stopped in tearDown. Callbacks append their arguments
 * to the shared list got. error() waits until something arrives and reads the last element as the
 * LCDError, so each callback must put its error last, and tests clear got between steps. ids
 * stores newUserId, oldUserId and error in that order, which is why subList(0, 2) holds the two
 * IDs.
 */
package com.obtarel.west.lcd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.internal.session.SessionManager;
import com.obtarel.west.lcd.sdk.user.User;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private Host host;
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.session();
    }

    @After
    public void tearDown() {
        // Only the current host's server is stopped here, which is why the retry test stops the
        // old server itself before replacing host.
        host.server.stop(0);
    }

    private void ids(long newUserId, long oldUserId, LCDError error) {
        got.addAll(Arrays.asList(newUserId, oldUserId, error));
    }

    private LCDError error() throws InterruptedException {
        Host.idleUntil(() -> !got.isEmpty());
        // A null last element casts to null, which the tests read as success.
        return (LCDError) got.get(got.size() - 1);
    }

    @Test
    public void loadAccountLoadsLinkedAccount() throws Exception {
        User user = LCDSDK.getCurrentUser();
        // Null arguments are expected to throw at once, not to be reported through a callback.
        assertThrows(InvalidParameterException.class, () -> user.linkAccount(null, null));
        user.loadAccount(host.activity, this::ids);
        Host.loadPage();
        // Before any link, loading is expected to fail with 404 and to report -1 for both user
        // IDs.
        assertEquals(404, error().getErrorCode());
        assertEquals(Arrays.asList(-1L, -1L), got.subList(0, 2));
        got.clear();

        // got::add receives only the error, so a successful link leaves a single null element.
        user.linkAccount(host.activity, got::add);
        Host.loadPage();
        assertNull(error());
        got.clear();
        // A new session makes the following load run as a different user, so the expected IDs are
        // the linked user 1 as new and the replaced user 2 as old.
        host.session();
        LCDSDK.getCurrentUser().loadAccount(host.activity, this::ids);
        Host.loadPage();

        assertNull(error());
        assertEquals(Arrays.asList(1L, 2L), got.subList(0, 2));
        assertEquals(1, LCDSDK.getCurrentUser().getUserId());
    }

    @Test
    public void invitationSourceGivesShareContent() throws Exception {
        // Only appUrl, emailSubject, facebookCaption, facebookDescription and error are kept, with
        // error last so error() finds it.
        LCDSDK.getCurrentUser().openInvitationSource(host.activity, "LINE",
                (error, appUrl, message, emailSubject, facebookAppID, facebookCaption, facebookDescription, facebookPhotoUrl) ->
                        got.addAll(Arrays.asList(appUrl, emailSubject, facebookCaption, facebookDescription, error)));

        assertNull(error());
        // The URL is expected under the SDK's server URL with the source as a query parameter, and
        // the texts carry player ID 1 from the setUp session.
        assertEquals(Arrays.asList(LCDSDK.getServerUrl() + "/join/1?source=LINE", "An invitation from player 1", "Player 1", "Invited through LINE"), got.subList(0, 4));
    }

    @Test
    public void invitationUIRetriesOnceAfterSessionUpdate() throws Exception {
        // Saved so the test can check that the 401 answer replaced the token.
        String accessToken = SessionManager.getAccessToken();
        LCDSDK.getCurrentUser().openInvitationUI(host.activity, got::add);
        WebView failing = Host.shownWebView();
        Host.answer("lcdsdk://error?code=401&message=expired");
        // A 401 from the page is expected to refresh the session and show a new WebView, so the
        // test waits for the shown view to change.
        Host.idleUntil(() -> Host.shownWebView() != failing);
        assertNotEquals(accessToken, SessionManager.getAccessToken());
        Host.loadPage();
        assertNull(error());
        got.clear();

        // In the second round the retried page fails too, and its 403 is expected to reach the
        // listener without a further retry.
        LCDSDK.getCurrentUser().openInvitationUI(host.activity, got::add);
        WebView failingTwice = Host.shownWebView();
        Host.answer("lcdsdk://error?code=401&message=expired");
        Host.idleUntil(() -> Host.shownWebView() != failingTwice);
        Host.answer("lcdsdk://error?code=403&message=closed");
        assertEquals(403, error().getErrorCode());
        got.clear();

        host.server.stop(0);
        // This Host has no session() call, so the 401 cannot be recovered: the listener gets 401,
        // and a session error message for Unity is expected.
        host = new Host();
        LCDSDK.getCurrentUser().openInvitationUI(host.activity, got::add);
        Host.answer("lcdsdk://error?code=401&message=expired");
        assertEquals(401, error().getErrorCode());
        assertNotNull(Host.await("LCDUnityEventHandler.OnSessionError {\"type\":\"LCD_ERROR\",\"code\":401"));
    }

    @Test
    public void externalInvitationSharesThroughChannel() throws Exception {
        User user = LCDSDK.getCurrentUser();
        // Expected for player 1; the same text is checked in the LINE URL and on the clipboard.
        String message = "Join me in the game! My player ID is 1.";
        user.openExternalInvitationUI(host.activity, "LINE", got::add);
        assertNull(error());
        assertEquals("line://msg/text/" + message, shadowOf(host.activity).getNextStartedActivity().getDataString());

        user.openExternalInvitationUI(host.activity, "TWITTER", got::add);
        // Each call adds exactly one element to got, so sizes 2 and 3 mark the second and third
        // callbacks.
        Host.idleUntil(() -> got.size() == 2);
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getText().toString());

        // With activity checks on, Robolectric throws for an intent that no activity resolves, so
        // the SMS case ends in an error.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        user.openExternalInvitationUI(host.activity, "SMS", got::add);
        Host.idleUntil(() -> got.size() == 3);
        assertEquals("Cannot open  SMS application", error().getErrorMessage());
    }

    @Test
    public void delinkMovesSessionToNewAccountAndUndelinkBack() throws Exception {
        // Delinking is expected to move the session to the new account 2 and to report 1 as the
        // old one.
        LCDSDK.getCurrentUser().delinkAccount(host.activity, this::ids);
        assertNull(error());
        assertEquals(Arrays.asList(2L, 1L), got.subList(0, 2));
        assertEquals(2, LCDSDK.getCurrentUser().getUserId());
        got.clear();

        LCDSDK.getCurrentUser().unDelinkAccount(host.activity, this::ids);
        assertNull(error());
        assertEquals(Arrays.asList(1L, 2L), got.subList(0, 2));
        assertEquals(1, LCDSDK.getCurrentUser().getUserId());
        got.clear();

        // A second undelink has nothing left to reverse, so it fails with 404 and user 1 stays
        // current.
        LCDSDK.getCurrentUser().unDelinkAccount(host.activity, this::ids);
        assertEquals(404, error().getErrorCode());
        assertEquals(1, LCDSDK.getCurrentUser().getUserId());
    }
}
