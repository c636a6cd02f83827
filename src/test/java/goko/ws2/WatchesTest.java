/*
 * Robolectric tests of the watch screens against TestServer. They cover the watch list and its
 * comparison of two checked watches, one watch's facts and logo, the side-by-side comparison, and
 * the pie chart of chosen watches with a tap on a slice. They also cover the per-watch user count
 * and saving a choice in SelectWatchActivity. user writes the id those screens read into default
 * preferences before they are built. call turns one asynchronous RestService request into its JSON
 * answer, so a test can check what the server stored.
 */
package goko.ws2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import goko.TestServer;
import goko.general.RestClient;
import goko.general.RestService;

import java.util.HashSet;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WatchesTest {
    /**
     * Built with the app's RestClient factory, and used only through call to read back saved data.
     */
    private final RestService rest = RestClient.create(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static void user(int id) {
        // commit returns after the write, so the id is stored before the activity that reads it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("id_user", id).commit();
    }

    /** The server's answer to one request of the app's RestService. */
    private static JSONObject call(Consumer<retrofit.Callback<String>> request) throws Exception {
        // A one-element array lets the anonymous callback hand back its result, because only
        // effectively final locals can be captured.
        String[] body = new String[1];
        request.accept(new retrofit.Callback<String>() {
            public void success(String s, retrofit.client.Response response) {
                body[0] = s;
            }

            public void failure(retrofit.RetrofitError error) {
                // A failure becomes an error JSON, so the wait below also ends. A test's getInt of
                // a missing key then throws JSONException.
                body[0] = "{\"error\":\"" + error + "\"}";
            }
        });
        TestServer.await(() -> body[0] != null);
        return new JSONObject(body[0]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int logo(ImageView view) {
        // Logos are compared by the resource id the shadow recorded when the drawable was created.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void watchListShowsTheWatchesAndTwoCheckedOpenTheComparison() {
        WatchListActivity activity = Robolectric.setupActivity(WatchListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lV_watches);
        // More than three children means row index 3 is laid out for the second checkbox click.
        TestServer.await(() -> list.getChildCount() > 3);
        assertEquals(5, list.getCount());
        assertEquals("Samsung", text(list.getChildAt(0), R.id.tV_second));

        ((CheckBox) list.getChildAt(0).findViewById(R.id.cB_watch)).performClick();
        ((CheckBox) list.getChildAt(3).findViewById(R.id.cB_watch)).performClick();
        // With rows 0 and 3 checked, the compare action must be visible. The intent then carries
        // the first checked watch as name1 and the other as id_watch2 4 and name2.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_compare).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_compare);
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceCompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("Gear Live", compare.getStringExtra("name1"));
        assertEquals(4, compare.getIntExtra("id_watch2", 0));
        assertEquals("G Watch R", compare.getStringExtra("name2"));
    }

    @Test
    public void aWatchShowsItsLogoAndFacts() {
        Intent intent = new Intent().putExtra("id_watch", 2).putExtra("name", "360").putExtra("brand", "Motorola").putExtra("shape", 0);
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        // Six facts are expected; the last, at index 5, is Heart rate with Yes.
        TestServer.await(() -> activity.facts.size() == 6);
        assertEquals("Heart rate", activity.facts.get(5).get("name"));
        assertEquals("Yes", activity.facts.get(5).get("value"));
        // Shape 0 is expected to give the round logo, while the comparison below pairs shape 1
        // with the square one.
        assertEquals(R.drawable.watch_logo_round, logo((ImageView) activity.findViewById(R.id.iV_logo)));
    }

    @Test
    public void comparisonShowsBothWatchesValuesSideBySideAndKeepsTheLogos() throws Exception {
        Intent intent = new Intent().putExtra("id_watch1", 1).putExtra("name1", "Gear Live").putExtra("shape1", 1)
                .putExtra("id_watch2", 4).putExtra("name2", "G Watch R").putExtra("shape2", 0);
        DeviceCompareActivity activity = Robolectric.buildActivity(DeviceCompareActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lV_compare);
        // More than two children means row index 2, the battery row, is laid out.
        TestServer.await(() -> list.getChildCount() > 2);
        assertEquals(5, list.getCount());
        View battery = list.getChildAt(2);
        assertEquals("Battery", text(battery, R.id.tV_fact));
        assertEquals("300 mAh", text(battery, R.id.tV_value1));
        assertEquals("410 mAh", text(battery, R.id.tV_value2));

        // the image tasks run one after the other: once a later task is done, both have answered
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute().get();
        TestServer.await(() -> true);
        // After both tasks, bitmapLoaded is still false, and each image keeps the logo for its
        // shape: shape1 1 is square and shape2 0 is round.
        assertFalse(activity.bitmapLoaded);
        assertEquals(R.drawable.watch_logo_square, logo(activity.image1));
        assertEquals(R.drawable.watch_logo_round, logo(activity.image2));
    }

    @Test
    public void aWatchChosenIsCountedInTheChartAndItsSliceOpensIt() {
        user(501);
        ActivityController<PieChartActivity> controller = Robolectric.buildActivity(PieChartActivity.class).setup();
        PieChartActivity chart = controller.get();
        TestServer.await(() -> chart.watchButton.getVisibility() == View.VISIBLE);
        chart.watchButton.performClick();
        // The intent the chart started is used to build the selection screen, as a tap on the
        // button would.
        SelectWatchActivity select = Robolectric.buildActivity(SelectWatchActivity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
        TestServer.await(() -> select.watches.size() == 5);
        // The fifth entry is selected, and the chart then expects selectedWatchId 5, so that entry
        // is the watch with id 5.
        select.watches.get(4).setSelected(true);
        select.ok(null);
        TestServer.await(select::isFinishing);

        // Stop, restart and resume model coming back from the selection screen, after which the
        // chart must show the new choice.
        controller.pause().stop().restart().start().resume();
        TestServer.await(() -> chart.selectedWatchId == 5 && chart.dataLayout.getVisibility() == View.VISIBLE);
        assertEquals("Asus ZenWatch", chart.watchButton.getText().toString());
        // before sums the counts of watches listed ahead of watch 5, total sums all counts, and
        // count is watch 5's own. The else-if stops adding to before once count is non-zero, and
        // the assert below requires that count to be 1.
        float before = 0, total = 0, count = 0;
        for (WatchInfo watch : chart.watchList) {
            if (watch.getId() == 5) count = watch.getCount();
            else if (count == 0) before += watch.getCount();
            total += watch.getCount();
        }
        assertEquals(1, count, 0);

        PieChart pie = (PieChart) chart.findViewById(R.id.chart1);
        // This is the middle of watch 5's slice. For example, before 3, count 1 and total 8 give
        // (3 + 0.5) / 8 * 360 = 157.5 degrees clockwise from three o'clock, since y grows
        // downward. The point lands in that slice only if the chart's rotation angle is 0.
        double angle = Math.toRadians((before + count / 2) / total * 360);
        // 0.35 of the smaller side is inside the PieChart's radius of 0.45 of that side. It stays
        // outside the hole while the hole radius is below about 78 percent, since 0.35 / 0.45 ≈
        // 0.78.
        float r = Math.min(pie.getWidth(), pie.getHeight()) * 0.35f;
        float x = pie.getWidth() / 2f + (float) Math.cos(angle) * r, y = pie.getHeight() / 2f + (float) Math.sin(angle) * r;
        long now = SystemClock.uptimeMillis();
        // The PieChart reports a slice only on ACTION_UP, so a DOWN and UP at the same point make
        // the tap.
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Intent device = shadowOf(chart).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), device.getComponent().getClassName());
        assertEquals(5, device.getIntExtra("id_watch", 0));
    }

    @Test
    public void countShowsHowManyUsersOwnEachWatchOnce() {
        user(9003);
        WatchCountActivity activity = Robolectric.setupActivity(WatchCountActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lV_watches);
        // The test waits for both the preselected watch 4 and at least one laid-out row.
        TestServer.await(() -> activity.selectedWatchId == 4 && list.getChildCount() > 0);
        assertEquals("LG G Watch R", activity.watchButton.getText().toString());
        assertEquals("Motorola 360", text(list.getChildAt(0), R.id.tV_title));
        assertEquals("2 users", text(list.getChildAt(0), R.id.tV_second));
        // The set is as large as the list only if no watch id repeats.
        HashSet<Integer> ids = new HashSet<>();
        for (WatchInfo watch : activity.watches) ids.add(watch.getId());
        assertEquals(ids.size(), activity.watches.size());
    }

    @Test
    public void aNewChoiceIsSavedAndTheSameChoiceOnlyCloses() throws Exception {
        // id_watch -1 starts user 503 with no watch chosen.
        Intent intent = new Intent().putExtra("id_user", 503).putExtra("id_watch", -1);
        SelectWatchActivity first = Robolectric.buildActivity(SelectWatchActivity.class, intent).setup().get();
        TestServer.await(() -> first.watches.size() == 5);
        ListView list = (ListView) first.findViewById(R.id.lV_watches);
        // Row 2 must be the watch with id 3, the one the server then reports for user 503.
        list.performItemClick(list.getChildAt(2), 2, 2);
        first.ok(null);
        TestServer.await(first::isFinishing);
        assertEquals(3, call(callback -> rest.getWatch(503, callback)).getInt("id_watch"));

        // The same intent with id_watch 3, the saved choice, must preselect row 2. ok must then
        // finish at once, so isFinishing is checked without a wait.
        SelectWatchActivity again = Robolectric.buildActivity(SelectWatchActivity.class, intent.putExtra("id_watch", 3)).setup().get();
        TestServer.await(() -> again.watches.size() == 5);
        assertTrue(again.watches.get(2).isSelected());
        again.ok(null);
        assertTrue(again.isFinishing());
    }
}
