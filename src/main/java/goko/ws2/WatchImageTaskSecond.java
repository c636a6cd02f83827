package goko.ws2;

/**
 * Loads the second watch's image of DeviceCompareActivity; when that fails the logo stays.
 */
public class WatchImageTaskSecond extends WatchImageTask {

    public WatchImageTaskSecond(DeviceCompareActivity activity) {
        super(activity, activity.image2);
    }
}
