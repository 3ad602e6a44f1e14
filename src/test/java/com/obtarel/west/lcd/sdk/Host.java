/*
 * Test fixture shared by the example and the tests. Each Host starts its own server, builds an
 * Activity with Robolectric, and points the SDK at that server with UnityEventHandler. It drives
 * pages by fetching their URLs and handing the answer back to the dialog's WebViewClient.
 */
package com.obtarel.west.lcd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtarel.west.lcd.sdk.internal.unity.UnityEventHandler;
import com.obtarel.west.lcd.sdk.internal.unity.UnityWrapper;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * Plays the host's part for the example and the tests: the stand-in server, an Activity with the
 * SDK started on it, and the WebView that loads the SDK's pages.
 */
public final class Host {
    public final HttpServer server;
    public final Activity activity;

    public Host() throws Exception {
        // Given port 0, the server's real port is read back from getAddress to build the SDK's
        // URL.
        server = StandInServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LCDSDK.init("http://127.0.0.1:" + server.getAddress().getPort(), UnityEventHandler.getInstance());
        // Clears messages left by earlier Hosts, so await only matches this Host's messages.
        UnityPlayer.sent.clear();
    }

    /** Makes a new account's session, as Unity does with createSession. */
    public void session() throws Exception {
        UnityWrapper.openSDKWebView(activity, "createSession", "{\"requestId\":\"session\"}", "Session");
        loadPage();
        await("Session.OnSuccess");
    }

    /** Loads the shown page from the server and hands the page's answer to the WebView's client. */
    public static void loadPage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(shownWebView()).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, because the Location header itself is the page's lcdsdk
        // answer.
        connection.setInstanceFollowRedirects(false);
        answer(connection.getHeaderField("Location"));
    }

    /** Hands the shown page's answer URL to the WebView's client, as a WebView does. */
    public static void answer(String url) {
        shadowOf(shownWebView()).getWebViewClient().shouldOverrideUrlLoading(shownWebView(), url);
    }

    public static WebView shownWebView() {
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the UI thread until Unity has a message that starts with the prefix, and takes it. */
    public static String await(String prefix) throws InterruptedException {
        idleUntil(() -> UnityPlayer.sent.stream().anyMatch(line -> line.startsWith(prefix)));
        String line = UnityPlayer.sent.stream().filter(sent -> sent.startsWith(prefix)).findFirst().orElse(null);
        // Only the first match is removed, so a second identical message stays for the next await.
        // After a timeout, line is null and nothing is removed.
        UnityPlayer.sent.remove(line);
        return line;
    }

    /** Runs the UI thread until done holds, for five seconds at the most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass runs queued main-Looper tasks, such as ApiClient's posted results, then sleeps
        // 10 ms. Reaching five seconds returns without failing, which leaves the check to the
        // caller.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
