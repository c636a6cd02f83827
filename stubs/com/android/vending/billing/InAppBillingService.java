// Stand-in for the Play store's in-app billing service (a billing service is not rebuilt). It
// answers as the real one does, in Bundles, but for a user who has paid for nothing: it supports
// in-app items, describes the five remove.ad items with their prices, owns nothing, and turns
// every purchase down as unavailable.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** Details of the asked SKUs that this store sells: remove.ad.N costs N - 0.01 US$. */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (!sku.matches("remove\\.ad\\.[1-5]")) continue;
            int level = Integer.parseInt(sku.substring(sku.length() - 1));
            try {
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("price", String.format(Locale.US, "%.2f US$", level - 0.01))
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** The owned items: none. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    /** A purchase: the stand-in takes no payment, so the item is unavailable. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return result;
    }
}
