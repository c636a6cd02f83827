/*
 * Hands out one analytics tracker per TrackerName, all created from a single shared instance.
 * initialize must run before getInstance, which throws otherwise, and later initialize calls are
 * ignored. Each tracker is created on its first request and then reused, and the synchronized
 * methods keep two threads from creating the same one twice.
 */
package goko.general;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one analytics tracker per TrackerName for the whole app.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;
    private final Context context;
    /**
     * Keyed by the enum, so there can be at most one tracker for each TrackerName constant.
     */
    private final Map<TrackerName, Tracker> trackers = new EnumMap<>(TrackerName.class);

    private AnalyticsManager(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // set it up.
        if (instance == null) instance = new AnalyticsManager(context.getApplicationContext());
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) throw new IllegalStateException("AnalyticsManager.initialize was not called");
        return instance;
    }

    public synchronized Tracker getTracker(TrackerName name) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            // The tracker id passed here is the enum constant's name.
            tracker = GoogleAnalytics.getInstance(context).newTracker(name.name());
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
