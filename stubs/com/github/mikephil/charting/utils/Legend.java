// Stand-in for the chart library's legend (com.github.mikephil.charting, not served): where the
// chart puts its legend, set through the obfuscated a(position) the app calls.
package com.github.mikephil.charting.e;

public class Legend {
    public e position;

    public void a(e position) {
        this.position = position;
    }
}
