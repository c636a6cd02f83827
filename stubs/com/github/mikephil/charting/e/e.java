// Stand-in for the chart library's legend position (com.github.mikephil.charting, not served),
// under the obfuscated name the app calls: only NONE, no legend.
package com.github.mikephil.charting.e;

public enum e {
    NONE
}
