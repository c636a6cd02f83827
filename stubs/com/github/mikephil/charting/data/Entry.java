// Stand-in for the chart library's Entry (com.github.mikephil.charting, not served): one value of
// a data set at its x index, under the obfuscated accessor names the app calls.
package com.github.mikephil.charting.data;

public class Entry {
    private final float value;
    private final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    /** The value. */
    public float a() {
        return value;
    }

    /** The x index. */
    public int f() {
        return xIndex;
    }
}
