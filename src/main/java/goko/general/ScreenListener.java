package goko.general;

import android.graphics.Bitmap;

/**
 * Told the bitmap of the page a PhotoPagerAdapter shows.
 */
public interface ScreenListener {
    void onScreenShown(Bitmap bitmap);
}
