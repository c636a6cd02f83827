// Stand-in for Play services' FreezableUtils (not rebuilt): copies a buffer into a list that
// outlives it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public class FreezableUtils {
    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (T item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}
