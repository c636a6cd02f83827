// Stand-in for the Wearable API of Play services (not rebuilt): the watch's data layer, kept in
// process, with one stand-in watch.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    /** API_NOT_CONNECTED: a call through a client that is not connected. */
    static final int NOT_CONNECTED = 17;
}
