/*
 * Shows five ad-removal items with their prices, marks the ones already owned and starts a
 * purchase when a button is tapped. onCreate shows the wait screen and starts billing setup. On
 * success it queries details for the five ids, and setupInventoryListener writes the prices onto
 * the buttons before chaining a query of owned items. inventoryListener then disables owned
 * buttons, stores the "in_app" flag if anything is owned and reveals the main screen. A finished
 * purchase stores the same flag and reruns that owned-items query. onDestroy disposes the helper
 * and nulls it, and every listener checks for that null before using it.
 */
package goko.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import goko.general.billing.BillingHelper;
import goko.general.billing.BillingResult;
import goko.general.billing.Inventory;
import goko.general.billing.InventoryListener;
import goko.general.billing.Purchase;
import goko.general.billing.PurchaseListener;
import goko.general.billing.SetupFinishedListener;
import goko.ws2.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_billing extends ActionBarActivity {

	private Toolbar toolbar;
    /**
     * Created in onCreate and set to null in onDestroy; the listeners compare it with null so that
     * callbacks arriving after destruction return early.
     */
    BillingHelper billing;
    // Which of the ad removal items has the user bought?
    boolean ready = false, hasAd1 = false, hasAd2 = false, hasAd3 = false, hasAd4 = false, hasAd5 = false;
    /**
     * Assigned only in setupInventoryListener, after a successful price query; inventoryListener
     * calls setEnabled on them, so it must run after that listener, as the chained query ensures.
     */
    Button buttonAd1, buttonAd2, buttonAd3, buttonAd4, buttonAd5;
    TextView infoText;
    
    Context context;
    
    // Debugging
    String logTag = "TAG";
    
    
    /**
     * true hides screen_main and shows screen_wait, false does the reverse; GONE also frees the
     * hidden screen's layout space.
     */
    void setLoading(boolean loading) {
    	findViewById(R.id.screen_main).setVisibility(loading ? View.GONE : View.VISIBLE);
    	findViewById(R.id.screen_wait).setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The helper gets the result first, including the one for request code 10001 used by the
    	// purchase flow; only results it reports as unhandled reach the superclass.
    	if (!billing.handleActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        
        toolbar = (Toolbar)findViewById(R.id.toolbar);
		Drawable drawable = getResources().
				 getDrawable(R.drawable.abc_ic_clear_mtrl_alpha);
				 drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
				if (toolbar != null) {
					toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
				    setSupportActionBar(toolbar);
				}
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The wait screen stays up until inventoryListener has checked ownership and calls
		// setLoading(false).
		setLoading(true);
        
        context = this;
        infoText  = (TextView)findViewById(R.id.tV_info_billing);

        String base64EncodedPublicKey = getResources().getString(R.string.key);
        
        // Create the helper, passing it our context and the public key to verify signatures with
        billing = new BillingHelper(this, base64EncodedPublicKey);        		

        // Start the setup
        billing.startSetup(new SetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {
                // On failure it only logs and returns, so neither inventory query is started.
                if (!result.isSuccess()) {   
                	// There was a problem.
                    Log.d(logTag, "Problem setting up In-app Billing: " + result);
                    return;
                }
                
                Log.d(logTag, "In-app Billing is set up OK");

				// Create an array of items to check availability
				List<String> additionalSkuList0 = new ArrayList<String>();
				// These five ids recur in the price lookup, the ownership check, purchaseListener
				// and the click handler, and every copy must stay identical.
				additionalSkuList0.add("remove.ad.1");
				additionalSkuList0.add("remove.ad.2");
				additionalSkuList0.add("remove.ad.3");
				additionalSkuList0.add("remove.ad.4");
				additionalSkuList0.add("remove.ad.5");
				
                // Query the inventory.
                billing.queryInventoryAsync(true, additionalSkuList0, setupInventoryListener);
            }
        });
    }

	// Listener that's called when we finish querying the item details; shows the prices
    InventoryListener setupInventoryListener = new InventoryListener() {
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {          
            // Only a successful query assigns the buttons, sets the prices and starts the
            // owned-items query.
            if (!result.isFailure()) {
    			String price1 = inventory.getSkuDetails("remove.ad.1").getPrice();
    			String price2 = inventory.getSkuDetails("remove.ad.2").getPrice();
    			String price3 = inventory.getSkuDetails("remove.ad.3").getPrice();
    			String price4 = inventory.getSkuDetails("remove.ad.4").getPrice();
    			String price5 = inventory.getSkuDetails("remove.ad.5").getPrice();
    			 
    			buttonAd1 = (Button) findViewById(R.id.b_ad1);
    			buttonAd1.setText(price1);
    			
    			buttonAd2 = (Button) findViewById(R.id.b_ad2);
    			buttonAd2.setText(price2);
    			
    			buttonAd3 = (Button) findViewById(R.id.b_ad3);
    			buttonAd3.setText(price3);
    			
    			buttonAd4 = (Button) findViewById(R.id.b_ad4);
    			buttonAd4.setText(price4);
    			
    			buttonAd5 = (Button) findViewById(R.id.b_ad5);
    			buttonAd5.setText(price5);

                // Query the inventory.
               	billing.queryInventory(inventoryListener);
       		} 
        }
    };
    
    
    // Listener that's called when we finish querying the items we own
    InventoryListener inventoryListener = new InventoryListener() {
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d(logTag, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billing == null) return;
            
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(logTag, "Query inventory was successful.");
            
            // Which ad removals were bought?
            Purchase remAd1 = inventory.getPurchase("remove.ad.1");
            Purchase remAd2 = inventory.getPurchase("remove.ad.2");
            Purchase remAd3 = inventory.getPurchase("remove.ad.3");
            Purchase remAd4 = inventory.getPurchase("remove.ad.4");
            Purchase remAd5 = inventory.getPurchase("remove.ad.5");
            // getPurchase yields null for an item not owned, so a non-null Purchase marks that
            // item as bought.
            hasAd1 = (remAd1 != null);
            hasAd2 = (remAd2 != null);
            hasAd3 = (remAd3 != null);
            hasAd4 = (remAd4 != null);
            hasAd5 = (remAd5 != null);

            // One owned item is enough for the thank-you text and the flag; this class only ever
            // writes 1 to "in_app" and never clears it.
            if (hasAd1 || hasAd2 || hasAd3 || hasAd4 || hasAd5) {
            	infoText.setText(R.string.thank_purchase_info);
            	
            	// Store, if bought
            	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        		SharedPreferences.Editor editor = myPrefs.edit();
        		editor.putInt("in_app", 1);
        		// commit writes the change synchronously before continuing.
        		editor.commit();
            }
            if (hasAd1) {
            	// A bought item's button is disabled, and its tag becomes the string resource id,
            	// replacing the tag the click handler compares.
            	buttonAd1.setEnabled(false);
            	buttonAd1.setTag(R.string.already_purchased);
            }
            if (hasAd2) {
            	buttonAd2.setEnabled(false);
            	buttonAd2.setTag(R.string.already_purchased);
            }
            if (hasAd3) {
            	buttonAd3.setEnabled(false);
            	buttonAd3.setTag(R.string.already_purchased);
            }
            if (hasAd4) {
            	buttonAd4.setEnabled(false);
            	buttonAd4.setTag(R.string.already_purchased);
            }
            if (hasAd5) {
            	buttonAd5.setEnabled(false);
            	buttonAd5.setTag(R.string.already_purchased);
            }
            // The only place that reveals the main screen on the normal path, after the ownership
            // flags have been applied.
            setLoading(false);
            Log.d(logTag, "Initial inventory query finished; enabling main UI.");
            
        }
    };
   
    
    // Callback for when a purchase is finished
    PurchaseListener purchaseListener = new PurchaseListener() {
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billing == null) return;

            // A failed or cancelled purchase returns to the main screen without changing any
            // state.
            if (result.isFailure()) {
            	setLoading(false);
                return;
            }

            Log.d(logTag, "Purchase successful.");
            // The same five ids as in onCreate; a success for any of them counts as an ad removal.
            if (purchase.getSku().equals("remove.ad.1") || 
            	purchase.getSku().equals("remove.ad.2") || 
            	purchase.getSku().equals("remove.ad.3") || 
            	purchase.getSku().equals("remove.ad.4") || 
            	purchase.getSku().equals("remove.ad.5")) {
                // bought one of the ads!
                Log.d(logTag, "Purchase is premium upgrade. Congratulating user.");
              
                setLoading(false);
                
                // Store, if bought
            	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        		SharedPreferences.Editor editor = myPrefs.edit();
        		editor.putInt("in_app", 1);
        		editor.commit();
            	// Rerunning the owned-items query lets inventoryListener disable the newly bought
            	// button and show the thank-you text.
            	billing.queryInventory(inventoryListener);
            }
        }

     };
    
 		  
     @Override
     public void onDestroy() {
         super.onDestroy();

         // Disposed before being nulled; the null is what the listeners check.
         if (billing != null) {
        	 billing.dispose();
         }
         billing = null;
     }
     
     
    /**
     * The view's tag string picks the item, so tag "3" launches remove.ad.3. The tag must be
     * non-null because toString is called on it, and all five items share request code 10001,
     * which onActivityResult passes to the helper.
     */
    public void onUpgradeAppButtonClicked(View view) {
        Log.d(logTag, "Upgrade button clicked; launching purchase flow for upgrade.");
        setLoading(true);

        // Empty developer payload
        String payload = "";

        
        if (view.getTag().toString().equals("1"))
        {
	        billing.launchPurchaseFlow(this, "remove.ad.1", 10001, 
	                purchaseListener, payload);
        }
        else if (view.getTag().toString().equals("2"))
        {
	        billing.launchPurchaseFlow(this, "remove.ad.2", 10001, 
	                purchaseListener, payload);
        }
        else if (view.getTag().toString().equals("3"))
        {
	        billing.launchPurchaseFlow(this, "remove.ad.3", 10001, 
	                purchaseListener, payload);
        }
        else if (view.getTag().toString().equals("4"))
        {
	        billing.launchPurchaseFlow(this, "remove.ad.4", 10001, 
	                purchaseListener, payload);
        }
        else if (view.getTag().toString().equals("5"))
        {
	        billing.launchPurchaseFlow(this, "remove.ad.5", 10001, 
	                purchaseListener, payload);
        }

    }
    
    
    
  	 @Override
  	    public boolean onCreateOptionsMenu(Menu menu) {
  	        // Inflate the menu; this adds items to the action bar if it is present.
  	        getMenuInflater().inflate(R.menu.main, menu);
  	        return true;
  	    }
  	 
  	 
  	 @Override
  	    public boolean onOptionsItemSelected(MenuItem item) {
  	        switch (item.getItemId()) {
            // Up closes this screen rather than starting another one.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
            	finish();
                break;
  	        }
  	        // true is returned for every item, handled or not.
  	        return true;
  	    }
  	
}
