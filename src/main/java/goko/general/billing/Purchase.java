package goko.general.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase JSON that the billing service signed.
 */
public class Purchase {
    private final String sku;
    private final String originalJson;

    public Purchase(String json, String signature) throws JSONException {
        this.originalJson = json;
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
