/*
 * Keeps the server URL and EventHandler that init stores in static fields, and the rest of the SDK
 * reads them when it builds request URLs and reports events. init must therefore run before any
 * request, page or session call.
 */
package com.obtarel.west.lcd.sdk;

import com.obtarel.west.lcd.sdk.internal.session.SessionManager;
import com.obtarel.west.lcd.sdk.user.User;

/**
 * Entry point of the SDK. The host calls init once with the game server's URL and the handler
 * that hears SDK events.
 */
public class LCDSDK {

    public enum SDKWebViewProcess {
        OPEN, CLOSE
    }

    public interface EventHandler {
        void onSDKWebViewProcess(SDKWebViewProcess sdkWebViewProcess);

        void onRemoteMessage(String message, String extras);

        void onSessionUpdate(String accessToken, User user);

        void onSessionError(LCDError error);
    }

    private static String serverUrl;
    private static EventHandler eventHandler;

    public static void init(String serverUrl, EventHandler eventHandler) {
        LCDSDK.serverUrl = serverUrl;
        LCDSDK.eventHandler = eventHandler;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static EventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * The current session's user, or null before a session exists.
     */
    public static User getCurrentUser() {
        return SessionManager.getCurrentUser();
    }
}
