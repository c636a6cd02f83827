/*
 * BillingHelper keeps one service object, which startSetup creates and which every later query or
 * purchase uses; dispose drops it. Inventory queries read the owned items, keep only those whose
 * signature verifies, and can also fetch listings for extra SKUs; the async form posts this work
 * to the main looper. A purchase runs in two steps: launchPurchaseFlow records the request code
 * and listener, and handleActivityResult consumes them once. Both the inventory query and the
 * purchase result go through the same signature check.
 */
package goko.general.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service for one activity: setup, the owned items and the
 * item listings, purchases. Every purchase that the service reports must carry a signature that
 * the app's public key verifies, or it does not count as owned.
 */
public class BillingHelper {
    /**
     * RESULT_OK is the success code that BillingResult.isSuccess compares against; RESULT_ERROR
     * and RESULT_BAD_SIGNATURE are what this helper reports for failures it finds itself, such as
     * bad JSON, an unfinished purchase or a signature that does not verify.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_ERROR = 6;
    static final int RESULT_BAD_SIGNATURE = -1003;
    /**
     * Sent with every service call as the billing API version.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = "BillingHelper";

    private final Context context;
    private final String base64PublicKey;
    /**
     * Bound to the main looper, so async queries run and answer on the UI thread after the current
     * message finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null before startSetup and after dispose; the async query checks for this, while the other
     * calls need setup to have run first.
     */
    private InAppBillingService service;
    /**
     * Set only after the service agrees to a purchase; handleActivityResult matches the request
     * code and then clears the listener, so each result is delivered once.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps the application context rather than the caller's, which may be an activity.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void startSetup(SetupFinishedListener listener) {
        service = new InAppBillingService();
        // The listener is called before startSetup returns; any code other than RESULT_OK is
        // reported as billing not supported.
        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
        listener.onSetupFinished(new BillingResult(response,
                response == RESULT_OK ? "Setup successful." : "In-app billing is not supported."));
    }

    /** Queries the owned items and answers on the main thread. */
    public void queryInventoryAsync(InventoryListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Queries the owned items and, if asked, the listings of moreSkus; answers on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final InventoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If dispose runs between posting and running, the query does nothing and the
                // listener is never called.
                if (service != null) query(querySkuDetails, moreSkus, listener);
            }
        });
    }

    /** Queries the owned items and answers at once. */
    public void queryInventory(InventoryListener listener) {
        query(false, null, listener);
    }

    private void query(boolean querySkuDetails, List<String> moreSkus, InventoryListener listener) {
        Inventory inventory = new Inventory();
        String packageName = context.getPackageName();
        try {
            Bundle owned = service.getPurchases(API_VERSION, packageName, "inapp", null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                listener.onQueryInventoryFinished(new BillingResult(response, "Error refreshing inventory."), inventory);
                return;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index; an item whose signature fails is
            // logged and left out, so the inventory holds only verified purchases.
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    // A purchase whose JSON lacks productId throws here, which ends the whole
                    // query with RESULT_ERROR.
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification failed: " + data.get(i));
                }
            }
            // Listings are fetched only when asked for and moreSkus is non-null; a failure here
            // still hands over the owned items already collected.
            if (querySkuDetails && moreSkus != null) {
                Bundle asked = new Bundle();
                asked.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
                Bundle details = service.getSkuDetails(API_VERSION, packageName, "inapp", asked);
                response = details.getInt("RESPONSE_CODE");
                if (response != RESULT_OK) {
                    listener.onQueryInventoryFinished(new BillingResult(response, "Error refreshing inventory."), inventory);
                    return;
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (JSONException e) {
            // Any parse error ends the query with RESULT_ERROR and the inventory as far as it was
            // filled.
            listener.onQueryInventoryFinished(new BillingResult(RESULT_ERROR, "Bad response: " + e.getMessage()), inventory);
            return;
        }
        listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * Asks the service for the item's buy screen. A refusal reaches the listener at once; a buy
     * screen reports through handleActivityResult with requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        // A non-OK response calls the listener at once with no purchase and leaves any earlier
        // pending request as it was.
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, "inapp", payload);
        int response = buy.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
            return;
        }
        // Recorded only after the service agrees, so results for refused requests are not matched.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), requestCode);
    }

    /** Takes the buy screen's result; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller the result is not for the pending purchase, for example another
        // request code or a second delivery after the listener was cleared.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        PurchaseListener listener = purchaseListener;
        // Cleared before calling out, so a listener that starts a new purchase keeps its own
        // registration.
        purchaseListener = null;
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A cancelled buy screen or missing data gives RESULT_ERROR, a failed check gives
        // RESULT_BAD_SIGNATURE, and only a verified purchase that parses is passed on with
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK || json == null) {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_ERROR, "Purchase not completed."), null);
        } else if (!verifyPurchase(json, signature)) {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_BAD_SIGNATURE, "Signature verification failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new BillingResult(RESULT_OK, "Success"), new Purchase(json, signature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new BillingResult(RESULT_ERROR, "Bad purchase data."), null);
            }
        }
        return true;
    }

    public void dispose() {
        // Afterwards, pending async queries do nothing and a late buy result returns false.
        service = null;
        purchaseListener = null;
    }

    /** True only when the app's public key verifies the SHA1withRSA signature of the data. */
    boolean verifyPurchase(String signedData, String signature) {
        // The key is rebuilt from base64 on every call; any exception, such as a null or malformed
        // signature or key, counts as not verified.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature not verified: " + e);
            return false;
        }
    }
}
