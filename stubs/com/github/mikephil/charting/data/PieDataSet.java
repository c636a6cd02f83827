// Stand-in for the chart library's PieDataSet (com.github.mikephil.charting, not served): the
// slices' entries, their colours and the space between slices.
package com.github.mikephil.charting.data;

import android.content.Context;

import java.util.ArrayList;

public class PieDataSet {
    final ArrayList<Entry> entries;
    final String label;
    int[] colors = {0xFF888888};
    float sliceSpace;

    public PieDataSet(ArrayList<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** The space between slices, in degrees. */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    /** The slices' colours from colour resource ids, used in turn. */
    public void setColors(int[] resIds, Context context) {
        colors = new int[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            colors[i] = context.getResources().getColor(resIds[i]);
        }
    }
}
