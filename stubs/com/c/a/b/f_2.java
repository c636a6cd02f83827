// Stand-in for the image loader (obfuscated names, as the app calls them): hands on to Universal Image Loader's ImageLoader.
package com.c.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class f_2 {
    private static final f_2 instance = new f_2();

    public static f_2 a() {
        return instance;
    }

    /** Sets the loader up with the configuration; once set up, it keeps its first one. */
    public void a(g_2 config) {
        ImageLoader.getInstance().init(config.configuration);
    }
}
