// Stand-in for a Wearable data item (not rebuilt): the data stored under a path.
package com.google.android.gms.wearable;

public class DataItem {
    final String path;
    final DataMap data;

    DataItem(String path, DataMap data) {
        this.path = path;
        this.data = data;
    }

    @Override
    public String toString() {
        return "DataItem{path=" + path + ", data=" + data + "}";
    }
}
