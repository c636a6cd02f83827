/*
 * Exercises the actions a list row offers: a long press opens a popup menu, each menu item is
 * picked in turn, and the test reads back what the item did. Results show up in four places: the
 * next started intent, the shared FavoritesStore, the app's hidden flag after a server round trip,
 * and the static AppActionHandler.bitmaps map keyed by the intent's "photo" extra. The second test
 * taps an installed wear app and checks which icon that map receives. pick() relies on the
 * activity field being set first, and on the latest popup being the one its own long press just
 * opened.
 */
package goko.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;

import com.nostra13.universalimageloader.core.ImageLoader;

import goko.TestServer;
import goko.general.c.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AppActionHandlerTest {
    /**
     * Set by each test before pick() is called, because pick() reads its appsList.
     */
    private ListAppsActivity activity;

    /** Long-presses the list's first row and picks the menu's item. */
    private Intent pick(int item) {
        // The long press has to come first: it creates the popup that the next line fetches as the
        // latest one. Child 0, position 0 and id 0 all name the first row.
        activity.appsList.getOnItemLongClickListener().onItemLongClick(activity.appsList, activity.appsList.getChildAt(0), 0, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        // Returns null when the picked item started no activity; the favourite and hide steps
        // ignore the result.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachMenuActionOfARowDoesItsWork() {
        TestServer.start();
        // Written with apply() before open(4), so the activity built next already sees the stored
        // value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("id_user", 7).apply();
        activity = ListAppsActivityTest.open(4);
        AppInfo app = activity.apps.get(0);
        assertEquals("Tiny Dungeon", app.getTitle());

        Intent details = pick(0);
        assertEquals(AppActivity_v3.class.getName(), details.getComponent().getClassName());
        assertEquals(app.getPackageName(), ((AppInfo) details.getSerializableExtra("app")).getPackageName());
        // The "photo" extra is a key into the static bitmaps map, and the default of 0 is used
        // when the extra is missing.
        assertTrue(AppActionHandler.bitmaps.containsKey(details.getIntExtra("photo", 0)));

        Intent store = pick(1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pixelfield.tinydungeon", store.getDataString());

        // Item 2 toggles the favourite: the first pick adds the app and the second removes it, and
        // getFavorites() is read again after each pick.
        FavoritesStore favorites = new FavoritesStore(activity);
        pick(2);
        assertTrue(favorites.contains(favorites.getFavorites(), app));
        pick(2);
        assertFalse(favorites.contains(favorites.getFavorites(), app));

        // Item 3 also toggles, but the hidden flag only changes after the server answers, so await
        // runs the main looper until it flips. Reopening the type 4 list then shows whether the
        // app is left out.
        pick(3);
        TestServer.await(app::isHidden);
        assertFalse(ListAppsActivityTest.open(4).apps.stream().anyMatch(listed -> listed.getId() == app.getId()));
        pick(3);
        TestServer.await(() -> !app.isHidden());
        assertEquals(app.getId(), ListAppsActivityTest.open(4).apps.get(0).getId());

        // Item 4 starts a chooser, so the real send intent is the EXTRA_INTENT inside it.
        Intent share = pick(4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("play.google.com/store/apps/details?id=com.pixelfield.tinydungeon"));
    }

    @Test
    public void anInstalledWearAppsDetailsGetItsOwnIcon() {
        // Puts a bitmap in the image loader's memory cache under the remote icon key (URL plus
        // size suffix), so a cached icon exists to compete with the installed one.
        ImageLoader.getInstance().getMemoryCache().put("http://127.0.0.1:8765/img/icon_1.png_96x96", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ListAppsActivityTest.install("com.example.zen", "Zen Timer");
        BitmapDrawable own = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.zen", own);
        // Type 10 needs no await: the list is already filled when setup() returns, as the click
        // right after it relies on.
        activity = Robolectric.buildActivity(ListAppsActivity.class, new Intent().putExtra("type", 10)).setup().get();

        activity.appsList.performItemClick(activity.appsList.getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // assertSame checks identity: the stored bitmap must be the installed drawable's own
        // object, not the cached one.
        assertSame(own.getBitmap(), AppActionHandler.bitmaps.get(details.getIntExtra("photo", 0)));
    }
}
