/*
 * Holds the store user ID from the session JSON, which is an empty string when the server sent
 * none.
 */
package com.obtarel.west.lcd.sdk.user;

/**
 * The user's account at the store, as the session gives it.
 */
public class StoreAccount {
    private final String storeUserId;

    public StoreAccount(String storeUserId) {
        this.storeUserId = storeUserId;
    }

    public String getStoreUserId() {
        return storeUserId;
    }
}
