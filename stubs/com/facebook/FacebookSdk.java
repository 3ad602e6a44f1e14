package com.facebook;

/**
 * Stand-in for the Facebook SDK's settings: it keeps the application ID it is given.
 */
public final class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }
}
