/*
 * Receives the invitation text and links fetched for a share channel, launches the matching app
 * with them, and reports the outcome through the invitation UI callback. A fetch error is passed
 * straight through. Each channel branch that cannot start its activity reports an error made by
 * the owning user and returns. Success is therefore reported only after an activity was started
 * or, for an unrecognised channel, after the message is copied to the clipboard. Success means the
 * app was opened, not that anything was sent.
 */
package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.obtarel.west.lcd.sdk.LCDError;

class InvitationShareHandler implements User.OpenInvitationSourceCallback {

    final User owner;
    final User.OpenInvitationUICallback callback;
    final String channel;
    final Activity activity;

    InvitationShareHandler(User owner, User.OpenInvitationUICallback callback, String channel, Activity activity) {
        this.owner = owner;
        this.callback = callback;
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onComplete(LCDError error, String appUrl, String message, String emailSubject, String facebookAppID, String facebookCaption, String facebookDescription, String facebookPhotoUrl) {
        if (error != null) {
            callback.onComplete(error);
        } else {
            Intent intent = new Intent();
            // channel is switched on as a String, so a null channel throws NullPointerException.
            // Values other than the four named ones take the clipboard branch.
            switch (channel) {
                case "FACEBOOK":
                    // Builds an explicit intent for the FACEBOOK channel's message dialog. TITLE
                    // carries facebookDescription and DESCRIPTION carries the invitation message.
                    intent.setClassName("com.facebook.orca", "com.facebook.platform.common.activity.PlatformActivity");
                    intent.putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 20141107);
                    Bundle bridgeArgs = new Bundle();
                    bridgeArgs.putString("action_id", null);
                    bridgeArgs.putString("app_name", null);
                    intent.putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", bridgeArgs);
                    intent.putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.MESSAGE_DIALOG");
                    intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppID);
                    Bundle parameters = new Bundle();
                    parameters.putString("LINK", appUrl);
                    parameters.putString("TITLE", facebookDescription);
                    parameters.putString("IMAGE", facebookPhotoUrl);
                    parameters.putString("DESCRIPTION", message);
                    parameters.putBoolean("DATA_FAILURES_FATAL", false);
                    intent.putExtra("com.facebook.platform.protocol.METHOD_ARGS", parameters);
                    try {
                        // Started for a result with a fixed request code, so any result arrives in
                        // the activity's onActivityResult, not here.
                        activity.startActivityForResult(intent, 10310);
                    } catch (ActivityNotFoundException ex) {
                        callback.onComplete(owner.makeError(String.format("Cannot open %sapplication", "")));
                        return;
                    }
                    break;
                case "LINE":
                    intent.setAction(Intent.ACTION_VIEW);

                    String lineUrl = "line://msg/text/" + message;

                    intent.setData(Uri.parse(lineUrl));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        callback.onComplete(owner.makeError(String.format("Cannot open %sapplication", "")));
                        return;
                    }
                    break;
                case "EMAIL":
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        // The chooser lets the user pick among apps that accept the message/rfc822
                        // type.
                        activity.startActivity(Intent.createChooser(emailIntent, "Send mail"));
                    } catch (ActivityNotFoundException e) {
                        callback.onComplete(owner.makeError(String.format("Cannot open %sapplication", " Email ")));
                        return;
                    }
                    break;
                case "SMS":
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", message);
                    intent.setType("vnd.android-dir/mms-sms");
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        callback.onComplete(owner.makeError(String.format("Cannot open %sapplication", " SMS ")));
                        return;
                    }
                    break;
                case "UNKNOWN":
                default:
                    // This fallback launches nothing; it copies the message to the clipboard and
                    // still reports success.
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(message);
                    break;
            }
            // Reached only when no branch returned early, so the callback is called exactly once
            // per onComplete.
            callback.onComplete(null);
        }
    }
}
