package goko.general.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase JSON that the billing service signed.
 */
public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    public Purchase(String json, String signature) throws JSONException {
        this.originalJson = json;
        this.signature = signature;
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
