// Stand-in for the chart library's legend (com.github.mikephil.charting, not served): where the
// chart puts its legend; the only position the app sets is NONE, no legend.
package com.github.mikephil.charting.utils;

public class Legend {
    public enum LegendPosition {
        NONE
    }

    public LegendPosition position;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
