// Stand-in for a Wearable message event (not rebuilt): the stand-in watch sends none.
package com.google.android.gms.wearable;

public interface MessageEvent {
    /** getPath */
    String a();

    /** getSourceNodeId */
    String b();
}
