// Stand-in for a Wearable asset (not rebuilt): the bytes of a file sent in a data item.
package com.google.android.gms.wearable;

import java.util.Arrays;

public class Asset {
    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Asset && Arrays.equals(data, ((Asset) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "Asset[" + data.length + " bytes, " + Integer.toHexString(hashCode()) + "]";
    }
}
