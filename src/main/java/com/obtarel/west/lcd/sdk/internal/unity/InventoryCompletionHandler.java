/*
 * Serves as the callback of VCBundle.getAsList. Errors pass straight to web.onFailure, and a list
 * of two bundles becomes a two-element array in the same order.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.bank.VCBundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts VCBundle's list for UnityOpenSDKWeb as {"bundles": [{id, name, quantity}]}. A null web
 * reports nothing.
 */
final class InventoryCompletionHandler implements VCBundle.GetAsListCallback {
    final UnityOpenSDKWeb web;

    InventoryCompletionHandler(UnityOpenSDKWeb web) {
        this.web = web;
    }

    @Override
    public void onComplete(List<VCBundle> bundles, LCDError error) {
        // web is the only output, so with none there is nothing to report.
        if (web == null) {
            return;
        }
        if (error != null) {
            web.onFailure(error);
            return;
        }
        // An empty list still reports success, as {"bundles":[]}.
        JSONArray entries = new JSONArray();
        try {
            for (VCBundle bundle : bundles) {
                entries.put(new JSONObject().put("id", bundle.getId()).put("name", bundle.getName()).put("quantity", bundle.getQuantity()));
            }
            web.onSuccess(new JSONObject().put("bundles", entries));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
