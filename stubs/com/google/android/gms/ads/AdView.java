// Stand-in for the ad service's banner view (an ad service is not rebuilt): a plain View that can
// sit in layouts; every load answers "no fill", so it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner: the stand-in has none to give. */
    public void loadAd(AdRequest request) {
        Log.d("AdView", "no fill");
    }
}
