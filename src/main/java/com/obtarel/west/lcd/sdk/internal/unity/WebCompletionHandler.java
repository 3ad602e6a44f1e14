/*
 * Adapts the single-result invitation UI callback to the Unity callback: a non-null error goes to
 * onFailure, and otherwise onSuccess is called with no content.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.user.User;

final class WebCompletionHandler implements User.OpenInvitationUICallback {
    final UnityOpenSDKWeb web;

    WebCompletionHandler(UnityOpenSDKWeb web) {
        this.web = web;
    }

    @Override
    public void onComplete(LCDError error) {
        if (error != null) {
            web.onFailure(error);
        } else {
            web.onSuccess(null);
        }
    }
}
