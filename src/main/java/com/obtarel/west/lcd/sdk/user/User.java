/*
 * Holds the current user's profile fields and starts account and invitation operations on that
 * user's behalf. Each operation either opens a web view action or sends an HTTP request, passing a
 * private responder that turns the generic JSON success or LCDError failure into the narrower
 * callback the caller supplied. Every responder except the invitation UI one skips a null
 * callback. Failures carry -1 user ids or null fields alongside the error. The invitation UI path
 * retries once after refreshing the session.
 */
package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;
import com.obtarel.west.lcd.sdk.internal.log.Logger;
import com.obtarel.west.lcd.sdk.internal.session.SessionManager;
import com.obtarel.west.lcd.sdk.internal.web.HttpRequest;
import com.obtarel.west.lcd.sdk.internal.web.WebViewController;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * User class.
     * <p>
     * This class wraps user data.
     * </p>
     */

    private static final String TAG = User.class.getSimpleName();

    public interface LinkAccountCallback {
        void onComplete(LCDError error);
    }

    public interface LoadAccountCallback {
        void onComplete(long newUserId, long oldUserId, LCDError error);
    }

    public interface OpenInvitationSourceCallback {
        void onComplete(LCDError error, String appUrl, String message, String emailSubject, String facebookAppID, String facebookCaption, String facebookDescription, String facebookPhotoUrl);
    }

    public interface DelinkAccountCallback {
        void onComplete(long newUserId, long oldUserId, LCDError error);
    }

    public interface OpenInvitationUICallback {
        void onComplete(LCDError error);
    }

    protected long userId;
    protected String country;
    protected String region;
    protected String city;
    protected boolean developer;
    protected StoreAccount storeAccount;

    protected User() {
    }

    /**
     * Get user_id.
     *
     * @return User ID
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Get country.
     *
     * @return User country.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Get region.
     *
     * @return User region.
     */
    public String getRegion() {
        return region;
    }

    /**
     * Get city.
     *
     * @return User city.
     */
    public String getCity() {
        return city;
    }

    /**
     * Whether developer or user.
     *
     * @return true if the user is a developer.
     */
    public boolean isDeveloper() {
        return developer;
    }

    /**
     * Get user StoreAccount.
     *
     * @return User StoreAccount wrapped by this.
     * @see StoreAccount
     */
    public StoreAccount getStoreAccount() {
        return storeAccount;
    }

    /**
     * Change to link account.
     */
    public void linkAccount(Activity activity, LinkAccountCallback callback) {

        // A missing or finishing activity is rejected up front with InvalidParameterException
        // instead of being passed to the web view.
        if (activity == null || activity.isFinishing()) {
            throw new InvalidParameterException();
        }

        WebViewController.getInstance().open(activity, WebViewController.Action.LINK_ACCOUNT, null, new LinkAccountResponder(callback));
    }

    /**
     * Load user data from account from which link been done previously.
     */
    public void loadAccount(Activity activity, LoadAccountCallback callback) {

        if (activity == null || activity.isFinishing()) {
            throw new InvalidParameterException();
        }

        WebViewController.getInstance().open(activity, WebViewController.Action.LOAD_ACCOUNT, null, new LoadAccountResponder(callback));
    }

    public void openInvitationSource(Activity activity, String channel,
                                     OpenInvitationSourceCallback callback) {
        JSONObject params;
        try {
            // The only request parameter is source, set to the channel string. The JSONException
            // branch reports the failure with every data field null.
            params = new JSONObject();
            params.put("source", channel);
        } catch (JSONException ex) {
            callback.onComplete(
                    new SDKError(LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage()),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            return;
        }

        // The reply is parsed by InvitationSourceResponder into the separate strings the callback
        // expects.
        HttpRequest.send(activity, HttpRequest.Method.GET, "/invitation/", params, null, new InvitationSourceResponder(callback));
    }

    public void openInvitationUI(Activity activity, OpenInvitationUICallback callback) {
        WebViewController.getInstance().open(activity, WebViewController.Action.INVITATION, null, new InvitationUIResponder(activity, callback));
    }

    public void openExternalInvitationUI(Activity activity, String channel, OpenInvitationUICallback callback) {
        // Chains the source fetch into InvitationShareHandler, which launches the channel's app
        // once the invitation text arrives and uses this user's makeError for launch failures.
        openInvitationSource(activity, channel, new InvitationShareHandler(this, callback, channel, activity));
    }

    /**
     * Cut off account.
     */
    public void delinkAccount(Activity activity, DelinkAccountCallback callback) {
        // Without a store account, the id segment becomes the text null; for example, userId 42
        // gives /user/delink/42/null.
        String storeUserId = storeAccount != null ? storeAccount.getStoreUserId() : null;
        String path = "/user/delink/" + userId + "/" + storeUserId;

        HttpRequest.send(activity, HttpRequest.Method.GET, path, null, null, new DelinkAccountResponder(callback));
    }

    /**
     * Undo cut off account
     */
    public void unDelinkAccount(Activity activity, DelinkAccountCallback callback) {
        String storeUserId = storeAccount != null ? storeAccount.getStoreUserId() : null;
        // Uses the same path shape as delinkAccount under /user/undelink/. The same responder
        // handles both replies, including the session update.
        String path = "/user/undelink/" + userId + "/" + storeUserId;

        HttpRequest.send(activity, HttpRequest.Method.GET, path, null, null, new DelinkAccountResponder(callback));
    }

    // Response handlers
    private class InvitationSourceResponder implements WebViewController.ResponseCallback {
        private OpenInvitationSourceCallback callback;

        InvitationSourceResponder(OpenInvitationSourceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject content) {
            // All seven keys must be present. If any is missing, the caller gets an LCD_ERROR with
            // code 500 and all strings null instead of a partial result.
            if (callback != null) {
                try {
                    String url = content.getString("url");
                    String message = content.getString("message");
                    String subject = content.getString("subject");
                    String appID = content.getString("facebookAppId");
                    // The keys map crosswise: name becomes the caption argument and caption
                    // becomes the description argument.
                    String caption = content.getString("name");
                    String description = content.getString("caption");
                    String photoUrl = content.getString("picture");

                    callback.onComplete(null, url, message, subject, appID, caption, description, photoUrl);
                } catch (JSONException ex) {
                    LCDError error = new SDKError(LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
                    callback.onComplete(error, null, null, null, null, null, null, null);
                }
            }
        }

        @Override
        public void onFailure(LCDError error) {
            if (callback != null) {
                callback.onComplete(error, null, null, null, null, null, null, null);
            }
        }
    }

    private class LinkAccountResponder implements WebViewController.ResponseCallback {
        private LinkAccountCallback callback;

        LinkAccountResponder(LinkAccountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject content) {
            if (callback != null) {
                // Link success carries no data, so the response content is not read.
                callback.onComplete(null);
            }
        }

        @Override
        public void onFailure(LCDError error) {
            if (callback != null) {
                callback.onComplete(error);
            }
        }
    }

    private class LoadAccountResponder implements WebViewController.ResponseCallback {
        private LoadAccountCallback callback;

        LoadAccountResponder(LoadAccountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject content) {
            if (callback != null) {
                try {
                    // Both ids are required; if either is missing, both come back as -1 along with
                    // an LCD_ERROR with code 500.
                    long newUserId = content.getLong("newUserId");
                    long oldUserId = content.getLong("oldUserId");
                    callback.onComplete(newUserId, oldUserId, null);
                } catch (JSONException ex) {
                    LCDError error = new SDKError(LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage());
                    callback.onComplete(-1, -1, error);
                }
            }
        }

        @Override
        public void onFailure(LCDError error) {
            if (callback != null) {
                callback.onComplete(-1, -1, error);
            }
        }
    }

    private class DelinkAccountResponder implements WebViewController.ResponseCallback {
        private DelinkAccountCallback callback;

        DelinkAccountResponder(DelinkAccountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject content) {
            if (callback != null) {
                // Unlike loading, delinking treats each id as optional. A missing or unreadable
                // key leaves -1, and success is reported with no error either way.
                long newUserId = -1;
                if (content.has("newUserId")) {
                    try {
                        newUserId = content.getLong("newUserId");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                long oldUserId = -1;
                if (content.has("oldUserId")) {
                    try {
                        oldUserId = content.getLong("oldUserId");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                callback.onComplete(newUserId, oldUserId, null);
            }

            // The session is updated from the same content even when no callback was given, and
            // only after the caller has been told; a failure here is only printed.
            try {
                SessionManager.updateSession(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(LCDError error) {
            if (callback != null) {
                callback.onComplete(-1, -1, error);
            }
        }
    }

    /**
     * Responder for the invitation UI. The first failure triggers one session update followed by a
     * retry, and any later failure goes to the caller. callback is used without a null check, so
     * it must be non-null.
     */
    class InvitationUIResponder implements WebViewController.ResponseCallback {
        Activity activity;
        OpenInvitationUICallback callback;
        boolean retried = false;

        InvitationUIResponder(Activity activity, OpenInvitationUICallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject content) {
            callback.onComplete(null);
        }

        @Override
        public void onFailure(LCDError error) {
            Logger.warn(TAG, "Can't get content, and try to update session!");
            if (!this.retried) {
                // retried is set before the request, so the retry, which reuses this responder
                // through InvitationUIForwarder, cannot start another update.
                this.retried = true;
                SessionManager.requestSession(activity, SessionManager.Mode.UPDATE, new InvitationUIForwarder(this));
            } else {
                callback.onComplete(error);
            }
        }
    }

    // Utilities
    LCDError makeError(String message) {
        // Errors made here use code -1, unlike the 500 used for JSON failures elsewhere in this
        // class.
        return new SDKError(LCDError.ErrorType.LCD_ERROR, -1, message);
    }
}
