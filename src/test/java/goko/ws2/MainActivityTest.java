/*
 * Robolectric tests of the main screen. Each setUp starts TestServer and builds a resumed
 * MainActivity. The tests then tap rows of its drawer list and news list and read the intent each
 * tap started. The news test waits until three items have arrived before it checks the second
 * entry and its extras.
 */
package goko.ws2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import goko.TestServer;
import goko.general.Activity_billing;
import goko.general.Activity_news;
import goko.general.FeedbackActivity;
import goko.general.ListAppsActivity;
import goko.general.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Clicks the laid-out child at that index, with the position also used as id.
     * getNextStartedActivity takes the next intent from the shadow's queue, so it gives null if
     * the click started nothing.
     */
    private Intent click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // The drawer must hold one row per entry of drawer_array.
        assertEquals(activity.getResources().getStringArray(R.array.drawer_array).length, activity.drawerList.getCount());
        assertEquals(WatchListActivity.class.getName(), click(activity.drawerList, 10).getComponent().getClassName());
        assertEquals(PieChartActivity.class.getName(), click(activity.drawerList, 11).getComponent().getClassName());
        assertEquals(ListAppsActivity.class.getName(), click(activity.drawerList, 0).getComponent().getClassName());
        // Position 8 is checked only by its type extra, 9.
        assertEquals(9, click(activity.drawerList, 8).getIntExtra("type", 0));
        assertEquals(SearchActivity.class.getName(), click(activity.drawerList, 6).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), click(activity.drawerList, 12).getComponent().getClassName());
        assertEquals(Activity_billing.class.getName(), click(activity.drawerList, 13).getComponent().getClassName());
    }

    @Test
    public void newsOfTheStoreAreListedAndOpenTheirEntry() {
        TestServer.await(() -> activity.newsList.getCount() == 3);
        // The list items are titles, and the second one, at position 1, carries id_news 2.
        assertEquals("Tiny Dungeon reaches 100,000 players", activity.newsList.getItemAtPosition(1));

        Intent intent = click(activity.newsList, 1);
        assertEquals(Activity_news.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id_news", 0));
        assertEquals("https://news.example/tinydungeon", intent.getStringExtra("source_news"));
        // For the download link and the name, only presence is checked, not the value.
        assertFalse(intent.getStringExtra("url_download").isEmpty());
        assertTrue(intent.hasExtra("name_news"));
    }
}
