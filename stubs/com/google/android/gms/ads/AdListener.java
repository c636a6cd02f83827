// Stand-in for the ad service's listener (an ad service is not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /** Loading failed with one of the error codes 0 to 3. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
