// Stand-in for a Wearable message event (not rebuilt): the stand-in watch sends none.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    String getSourceNodeId();
}
