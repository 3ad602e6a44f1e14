/*
 * The current token lives only in a static field; the Facebook SDK also caches it and broadcasts
 * changes.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token. The host sets the current one when the player
 * logs in; none is current before that.
 */
public final class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
