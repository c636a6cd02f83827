// Stand-in for the chart library's PieData (com.github.mikephil.charting, not served): the slices'
// labels (x values) with their data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieData {
    public final ArrayList<String> xVals;
    public final PieDataSet dataSet;

    public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public int size() {
        return dataSet.entries.size();
    }

    public Entry entry(int i) {
        return dataSet.entries.get(i);
    }

    public int color(int i) {
        return dataSet.colors[i % dataSet.colors.length];
    }

    public float sliceSpace() {
        return dataSet.sliceSpace;
    }

    public float total() {
        float total = 0;
        for (Entry e : dataSet.entries) total += e.a();
        return total;
    }
}
