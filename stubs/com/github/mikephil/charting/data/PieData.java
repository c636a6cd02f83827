// Stand-in for the chart library's PieData (com.github.mikephil.charting, not served): the slices'
// data set (the chart draws no x-value labels).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieData {
    public final PieDataSet dataSet;

    public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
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
        for (Entry e : dataSet.entries) total += e.getVal();
        return total;
    }
}
