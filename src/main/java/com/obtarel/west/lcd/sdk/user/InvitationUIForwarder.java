/*
 * Resumes the invitation UI after a session refresh. On success it reopens the invitation web view
 * with the same responder, whose retried flag is already set, so a second failure reaches the
 * caller. If the refresh fails, its error goes straight to the caller.
 */
package com.obtarel.west.lcd.sdk.user;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.web.WebViewController;

import org.json.JSONObject;

class InvitationUIForwarder implements WebViewController.ResponseCallback {
    final User.InvitationUIResponder responder;

    InvitationUIForwarder(User.InvitationUIResponder responder) {
        this.responder = responder;
    }

    @Override
    public void onSuccess(JSONObject content) {
        WebViewController.getInstance().open(responder.activity, WebViewController.Action.INVITATION, null, responder);
    }

    @Override
    public void onFailure(LCDError error) {
        responder.callback.onComplete(error);
    }
}
