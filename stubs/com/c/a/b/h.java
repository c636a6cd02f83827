// Stand-in for the image loader's configuration builder (obfuscated names, as the app calls them): hands on to Universal Image Loader's ImageLoaderConfiguration.Builder.
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class h {
    private final ImageLoaderConfiguration.Builder builder;

    public h(Context context) {
        builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
    }

    public g_2 a() {
        return new g_2(builder.build());
    }
}
