// Stand-in for the image loader's display options builder (obfuscated names, as the app calls them): hands on to Universal Image Loader's DisplayImageOptions.Builder.
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class e_2 {
    private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

    /** Whether the view is emptied before its image loads. */
    public e_2 a(boolean reset) {
        builder.resetViewBeforeLoading(reset);
        return this;
    }

    /** Whether images are kept on disk. */
    public e_2 b(boolean onDisk) {
        builder.cacheOnDisk(onDisk);
        return this;
    }

    /** Whether images are kept in memory. */
    public e_2 c(boolean inMemory) {
        builder.cacheInMemory(inMemory);
        return this;
    }

    public d_2 a() {
        return new d_2(builder.build());
    }
}
