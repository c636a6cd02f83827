/*
 * Fetches a bitmap in the background through the activity's loadBitmap, using only the first URL
 * given to execute, and sets it on the target image view on the main thread.
 */
package goko.ws2;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads the first watch's image of DeviceCompareActivity; when that fails the logo stays.
 */
public class WatchImageTask extends AsyncTask<String, Void, Bitmap> {
    private final DeviceCompareActivity activity;
    private final ImageView image;

    public WatchImageTask(DeviceCompareActivity activity) {
        // The public constructor targets image1, and the package one lets WatchImageTaskSecond
        // target image2.
        this(activity, activity.image1);
    }

    WatchImageTask(DeviceCompareActivity activity, ImageView image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return activity.loadBitmap(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result keeps whatever the view already shows.
        if (bitmap != null) image.setImageBitmap(bitmap);
    }
}
