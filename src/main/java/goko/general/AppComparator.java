/*
 * Sorts AppInfo objects by title with a Collator for the device's current locale.
 */
package goko.general;

import android.content.Context;

import goko.general.c.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by title, alphabetically in the user's language.
 */
public class AppComparator implements Comparator<AppInfo> {
    private final Collator collator;

    public AppComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
        // At SECONDARY strength, case is ignored but accents still count, so "apple" and "Apple"
        // compare equal while "é" and "e" do not.
        collator.setStrength(Collator.SECONDARY);
    }

    @Override
    public int compare(AppInfo first, AppInfo second) {
        return collator.compare(first.getTitle(), second.getTitle());
    }
}
