/*
 * Does process-wide setup: on creation it records itself as the shared instance, initialises
 * AnalyticsManager and requests the APP tracker, and initialises the image loader with default
 * settings. getInstance returns null until onCreate has run.
 */
package goko.general;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class
            .getSimpleName();
    private static MyApplication instance;
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Builds one event from the three strings and sends it through the APP tracker.
     */
    public void trackEvent(String category, String action, String label) {
        // Get tracker.
        Tracker t = getTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

  public synchronized Tracker getTracker() {

        return AnalyticsManager.getInstance().getTracker(TrackerName.APP);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // AnalyticsManager is initialised before its getInstance is used to request the tracker.
        AnalyticsManager.initialize(this);
        AnalyticsManager.getInstance().getTracker(TrackerName.APP);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
