/*
 * Tests search, app suggestion and the top-developers list, each against the test server. search()
 * sets the query, presses the button and runs the main looper until loadingMore drops, then
 * returns the same activity so a call can be chained. The suggest tests cover how a store URL is
 * reduced to its package id, which inputs are refused, and that a shared text link resolves to
 * SuggestActivity. The last test checks that a developer row opens a list of that developer's
 * apps.
 */
package goko.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import goko.TestServer;
import goko.general.c.AppInfo;
import goko.ws2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestDevsTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static List<String> titles(List<AppInfo> apps) {
        List<String> titles = new ArrayList<>();
        for (AppInfo app : apps) titles.add(app.getTitle());
        return titles;
    }

    /**
     * Returns its argument so a test can read items straight from the call.
     */
    private static SearchActivity search(SearchActivity activity, String text) {
        activity.searchText.setText(text);
        activity.searchButton.performClick();
        TestServer.await(() -> !activity.loadingMore);
        return activity;
    }

    @Test
    public void searchFindsTheMatchingAppsOrSaysNone() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        search(activity, "face");
        // "face" matches two titles, listed in the order the server returns them.
        assertEquals(List.of("Fjord Watch Face", "Aurora Digital Face"), titles(activity.items));
        assertEquals(View.VISIBLE, activity.appList.getVisibility());

        // A query with no match leaves items empty and puts the no-results text in fullMessage.
        search(activity, "nothing like this");
        assertTrue(activity.items.isEmpty());
        assertEquals(activity.getString(R.string.no_results), activity.fullMessage.getText().toString());
    }

    @Test
    public void searchOptionsFilterOnTheServer() {
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        // Each option change takes effect on the next search; the empty query keeps the result set
        // down to the options alone.
        activity.appsBox.setChecked(false);
        assertEquals(List.of("Tiny Dungeon", "Wrist Pong", "Star Hop"), titles(search(activity, "").items));

        activity.appsBox.setChecked(true);
        activity.chargeBox.setChecked(false);
        // Apps on, paid off and watch faces on leave exactly one result.
        activity.watchfaceSwitch.setChecked(true);
        assertEquals(List.of("Fjord Watch Face"), titles(search(activity, "").items));
    }

    @Test
    public void aFailedNextPageWaitsForRetry() {
        SearchActivity activity = search(Robolectric.setupActivity(SearchActivity.class), "");
        // the end of the list asks for a next page that the server refuses (a negative offset)
        activity.endReached = false;
        activity.pageNumber = -1;
        activity.appList.setSelection(activity.items.size() - 1);
        // First wait for the retry button to appear, then watch it for 500 ms to confirm it stays
        // shown, so the failed page is not fetched again on its own.
        TestServer.await(() -> activity.bottomMessageButton.getVisibility() == View.VISIBLE);
        long end = System.currentTimeMillis() + 500;
        TestServer.await(() -> activity.bottomMessageButton.getVisibility() != View.VISIBLE || System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, activity.bottomMessageButton.getVisibility());
        // pageNumber stays at -1, so the failure did not advance paging.
        assertEquals(-1, activity.pageNumber);

        // With a valid page number, a click on the retry button loads the page and the number
        // moves on to 2.
        activity.pageNumber = 1;
        activity.bottomMessageButton.performClick();
        TestServer.await(() -> !activity.loadingMore);
        assertEquals(2, activity.pageNumber);
    }

    @Test
    public void aStoreUrlIsSentAndTheKnownAppListed() {
        SuggestActivity activity = Robolectric.setupActivity(SuggestActivity.class);
        activity.urlEditText.setText("https://play.google.com/store/apps/details?id=com.pixelfield.starhop&hl=de");
        activity.sendButton.performClick();
        // urlInput is already set right after the click: only the id value, with the trailing hl
        // parameter dropped.
        assertEquals("com.pixelfield.starhop", activity.urlInput);
        // The send button counts as re-enabled only once the reply has been handled, so waiting
        // for it waits for the server.
        TestServer.await(() -> activity.sendButton.isEnabled());

        assertEquals(List.of("Star Hop"), titles(activity.apps));
        assertEquals(View.VISIBLE, activity.appListView.getVisibility());
        // The toast says the app is already known, and that app is listed.
        assertEquals(activity.getString(R.string.suggestion_known), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedLinkOpensSuggestWithItsUrl() {
        String url = "https://play.google.com/store/apps/details?id=com.pixelfield.starhop";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        // Resolving through the package manager checks that a plain-text send intent is handled by
        // SuggestActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(SuggestActivity.class.getName(), target.activityInfo.name);

        SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class, share).setup().get();
        assertEquals(url, activity.urlEditText.getText().toString());
    }

    @Test
    public void anEmptyOrForeignUrlIsRefused() {
        SuggestActivity activity = Robolectric.setupActivity(SuggestActivity.class);
        // An empty field gives the check_textfield toast.
        activity.sendButton.performClick();
        assertEquals(activity.getString(R.string.check_textfield), ShadowToast.getTextOfLatestToast());

        // A URL from another host is refused with a fixed message, and the button remains enabled.
        activity.urlEditText.setText("https://example.com/app?id=com.pixelfield.starhop");
        activity.sendButton.performClick();
        assertEquals("This isn't a valid Google Play url.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.sendButton.isEnabled());
    }

    @Test
    public void topDevelopersAreListedAndOpenTheirApps() {
        ListDevsActivity activity = Robolectric.setupActivity(ListDevsActivity.class);
        // The list becomes visible once the developers have arrived from the server.
        TestServer.await(() -> activity.devList.getVisibility() == View.VISIBLE);
        assertEquals("Pixelfield Games", activity.devItems.get(0).getName());
        // getCount is 3 for the first developer, as the server reports it.
        assertEquals(3, activity.devItems.get(0).getCount());

        activity.devList.performItemClick(activity.devList.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListAppsActivity.class.getName(), intent.getComponent().getClassName());
        // The started list uses type 11 and carries the developer's id, 2, as id_dev.
        assertEquals(11, intent.getIntExtra("type", 0));
        assertEquals(2, intent.getIntExtra("id_dev", 0));
    }
}
