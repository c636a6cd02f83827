package goko.ws2;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads the second watch's image of DeviceCompareActivity; when that fails the logo stays.
 */
public class WatchImageTaskSecond extends AsyncTask<String, Void, Bitmap> {
    private final DeviceCompareActivity activity;

    public WatchImageTaskSecond(DeviceCompareActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return activity.loadBitmap(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) activity.image2.setImageBitmap(bitmap);
    }
}
