// Stand-in for a Wearable put request (not rebuilt): a path and the data to store under it.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap data;

    PutDataRequest(String path, DataMap data) {
        this.path = path;
        this.data = data;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path, new DataMap());
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        data.putAsset(key, asset);
        return this;
    }
}
