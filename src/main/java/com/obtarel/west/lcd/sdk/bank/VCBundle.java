/*
 * Models one virtual-currency holding and loads the user's holdings. getAsList sends a GET through
 * HttpRequest and turns the "bundles" array of a 2xx answer into VCBundle objects. It hands the
 * callback either the whole list or an error, on the UI thread, where ApiClient delivers answers.
 */
package com.obtarel.west.lcd.sdk.bank;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.error.SDKError;
import com.obtarel.west.lcd.sdk.internal.web.HttpRequest;
import com.obtarel.west.lcd.sdk.internal.web.WebViewController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bundle of virtual currency that the user holds.
 */
public class VCBundle {

    public interface GetAsListCallback {
        void onComplete(List<VCBundle> bundles, LCDError error);
    }

    private final String id;
    private final String name;
    private final int quantity;

    /**
     * Reads one array entry. A missing id, name or quantity, or a quantity JSON can't read as an
     * int, throws JSONException, which getAsList turns into a failure.
     */
    VCBundle(JSONObject bundle) throws JSONException {
        id = bundle.getString("id");
        name = bundle.getString("name");
        quantity = bundle.getInt("quantity");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Fetches the user's bundles from the server's inventory.
     */
    public static void getAsList(Activity activity, final GetAsListCallback callback) {
        HttpRequest.send(activity, HttpRequest.Method.GET, "/bank/inventory", null, null, new WebViewController.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                List<VCBundle> bundles = new ArrayList<>();
                try {
                    JSONArray entries = content.getJSONArray("bundles");
                    for (int i = 0; i < entries.length(); i++) {
                        bundles.add(new VCBundle(entries.getJSONObject(i)));
                    }
                } catch (JSONException ex) {
                    // One bad entry discards the bundles read so far: the callback gets a null
                    // list and an error with code 500, never a partial list.
                    onFailure(new SDKError(LCDError.ErrorType.LCD_ERROR, 500, ex.getMessage()));
                    return;
                }
                callback.onComplete(bundles, null);
            }

            @Override
            public void onFailure(LCDError error) {
                callback.onComplete(null, error);
            }
        });
    }
}
