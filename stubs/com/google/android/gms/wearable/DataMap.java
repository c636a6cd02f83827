// Stand-in for a Wearable data map (not rebuilt): the keyed values of a data item.
package com.google.android.gms.wearable;

import java.util.Map;
import java.util.TreeMap;

public class DataMap {
    private final Map<String, Object> values = new TreeMap<>();

    public void putAsset(String key, Asset asset) {
        values.put(key, asset);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataMap && values.equals(((DataMap) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
