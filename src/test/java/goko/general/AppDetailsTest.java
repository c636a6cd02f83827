/*
 * Tests the two app detail screens, AppActivity_v3 and AppActivity_v4, using the intent that a tap
 * on the list's third row produces in setUp. The v3 test waits until the progress layout is gone
 * and then checks every field the server supplied. It follows the screenshots intent and the
 * more-by-this-developer intent, then toggles the favourite in two separate activity instances,
 * which shows the state lives in FavoritesStore and not in one screen. The v4 tests cover its
 * favourite and share menu items, and an uninstall item whose visibility follows the package
 * manager across a restart.
 */
package goko.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import goko.TestServer;
import goko.general.c.AppInfo;
import goko.ws2.R;
import goko.ws2.ScreenshotsActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest {
    /**
     * Captured once in setUp and reused to build every detail activity; it carries the tapped app
     * as its "app" extra.
     */
    private Intent details;

    /** A tap on the app list's third row (Aurora Digital Face) with taps set to open the details. */
    @Before
    public void setUp() {
        TestServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("item_click_list", "1").apply();
        ListAppsActivity list = ListAppsActivityTest.open(1);
        // The row view and the position must agree: child 2 and index 2 both name the third app.
        list.appsList.performItemClick(list.appsList.getChildAt(2), 2, 2);
        details = shadowOf(list).getNextStartedActivity();
    }

    private static String text(AppActivity_v3 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsOfTheAppAreShownAndItsFavouriteIsKept() {
        AppActivity_v3 activity = Robolectric.buildActivity(AppActivity_v3.class, details).setup().get();
        // The views are filled only after the server answers, and a GONE progress layout marks
        // that point.
        TestServer.await(() -> activity.progressLayout.getVisibility() == View.GONE);
        assertEquals("Aurora Digital Face", text(activity, R.id.title));
        assertEquals("Nordic Watchworks", text(activity, R.id.creator));
        assertEquals("Large digits over a slowly moving aurora.", text(activity, R.id.tV_description));
        assertEquals("New colour themes.", text(activity, R.id.tV_changelog));
        assertEquals("4.0 MB", text(activity, R.id.tV_size));
        assertEquals("50,000+", text(activity, R.id.tV_downloads));
        assertEquals("4.2", text(activity, R.id.tV_rating));
        assertEquals("2,310", text(activity, R.id.tV_rating_users));
        assertEquals("2026-09-02", text(activity, R.id.tV_update));
        assertEquals("PROMO 0.99 US$", text(activity, R.id.tV_promo));
        assertEquals("INSTALL ( 1.49 US$ )", ((Button) activity.findViewById(R.id.b_googleplay)).getText().toString());
        // Two thumbnails, matching the two screenshot URLs; the second of those URLs is checked
        // below.
        assertEquals(2, activity.thumbLayout.getChildCount());

        // Called directly with a null view in place of a button click; moreDevApps below is called
        // the same way.
        activity.sendScreenshots(null);
        Intent shots = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenshotsActivity.class.getName(), shots.getComponent().getClassName());
        // The intent must carry the same screenshot list the activity holds, compared with equals.
        assertEquals(activity.screenshotUrls, shots.getSerializableExtra("imgListStrings"));
        assertTrue(((ArrayList<?>) shots.getSerializableExtra("imgListStrings")).get(1).toString().endsWith("/img/shot_2_2.png"));

        activity.moreDevApps(null);
        // The started intent is fed into a real ListAppsActivity so its server load can be
        // awaited. endReached marks that the last page has arrived.
        ListAppsActivity devApps = Robolectric.buildActivity(ListAppsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestServer.await(() -> devApps.endReached);
        assertEquals("Nordic Watchworks", devApps.getSupportActionBar().getTitle());
        assertEquals(2, devApps.apps.size());

        FavoritesStore store = new FavoritesStore(activity);
        // The favourite is toggled on here and toggled back in a fresh instance built from the
        // same intent. The second screen therefore has to read the favourite the first one stored.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favo));
        assertTrue(store.contains(store.getFavorites(), activity.app));
        AppActivity_v3 again = Robolectric.buildActivity(AppActivity_v3.class, details).setup().get();
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favo));
        assertFalse(store.contains(store.getFavorites(), activity.app));
    }

    @Test
    public void theOlderDetailScreensMenuKeepsTheFavouriteAndShares() {
        AppActivity_v4 activity = Robolectric.buildActivity(AppActivity_v4.class, details).setup().get();
        // The expected app is read from the intent itself rather than from the activity.
        AppInfo app = (AppInfo) details.getSerializableExtra("app");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favo));
        FavoritesStore store = new FavoritesStore(activity);
        assertTrue(store.contains(store.getFavorites(), app));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // Share goes through a chooser. The inner send intent's text is the title, a colon and the
        // Play store URL for the package.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Aurora Digital Face: https://play.google.com/store/apps/details?id=com.nordic.auroraface",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theOlderDetailScreensUninstallHidesOnceTheAppIsGone() {
        // Setting only the package name is enough for the package manager to report the app as
        // installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.nordic.auroraface";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ActivityController<AppActivity_v4> controller = Robolectric.buildActivity(AppActivity_v4.class, details).setup();
        Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.toolbar);
        // Idling runs any work posted during setup before the menu item's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.menu_uninstall).isVisible());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.nordic.auroraface");
        // The full pause-to-resume cycle runs after the package is removed, and the looper is
        // idled again before the toolbar is reread.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.menu_uninstall).isVisible());
    }
}
