package goko.general;

import android.support.v4.view.ViewPager;

import goko.ws2.R;

/**
 * Run on the activity's executor: has the pager report the shown page's bitmap again, since its
 * image may only have loaded after the page was shown.
 */
public class PhotoRefresher implements Runnable {

    private final FullScreenViewActivity activity;

    public PhotoRefresher(FullScreenViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhotoPagerAdapter adapter = (PhotoPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        });
    }
}
