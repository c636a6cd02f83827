/*
 * A ViewPager adapter that creates one ImageView per page and loads its URL from the JSON array
 * through the shared ImageLoader. When the pager makes a page primary, the adapter remembers it
 * and passes its bitmap to the ScreenListener if the image has already loaded. refresh can be
 * called again later, so a bitmap that arrives after the page was shown still reaches the
 * listener.
 */
package goko.general;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * One page per screenshot URL; the listener is told the bitmap of the shown page once it is loaded.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * The page count comes from the caller and is separate from the URL array's length.
     */
    private final int count;
    private final JSONArray urls;
    private ScreenListener screenListener;
    private ImageView shown;

    public PhotoPagerAdapter(Context context, int count, JSONArray urls) {
        this.context = context;
        this.count = count;
        this.urls = urls;
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        container.addView(image);
        ImageLoader.getInstance().displayImage(urls.optString(position), image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembered so that a later refresh reports this page.
        shown = (ImageView) object;
        refresh();
    }

    /** Tells the listener the shown page's bitmap, when it has been loaded. */
    void refresh() {
        // Before the image has loaded, the view's drawable is not a BitmapDrawable and nothing is
        // reported.
        if (shown != null && screenListener != null && shown.getDrawable() instanceof BitmapDrawable) {
            screenListener.onScreenShown(((BitmapDrawable) shown.getDrawable()).getBitmap());
        }
    }
}
