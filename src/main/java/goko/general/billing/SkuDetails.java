package goko.general.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item's store listing, read from the JSON that the billing service sends.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.getString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
