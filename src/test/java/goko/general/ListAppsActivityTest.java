/*
 * Tests ListAppsActivity against the test server: paging of a list type, the filter dialog opened
 * by the floating button, the price and rating-count mappings, a restored saved selection, and the
 * list of installed wear apps. open(), install() and the list-building steps are shared with other
 * test classes in the package. open() builds the activity with a type and a category, then runs
 * the main looper until loading stops. sortOption and sortDirection are static, so setUp resets
 * them before every test; without that, one test's sort choice would carry into the next inside
 * the same sandbox.
 */
package goko.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListAppsActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Static fields outlive a single activity; if they were not reset, a test that picks sort
        // 3 or 4 would change the order the following test sees.
        ListAppsActivity.sortOption = 0;
        ListAppsActivity.sortDirection = 0;
    }

    static ListAppsActivity open(int type) {
        ListAppsActivity activity = Robolectric.buildActivity(ListAppsActivity.class,
                new Intent().putExtra("type", type).putExtra("name_category", "LIST")).setup().get();
        // Waits on loadingInProgress, not endReached, so only the first page is sure to be loaded.
        TestServer.await(() -> !activity.loadingInProgress);
        return activity;
    }

    private static List<String> titles(List<AppInfo> apps) {
        List<String> titles = new ArrayList<>();
        for (AppInfo app : apps) titles.add(app.getTitle());
        return titles;
    }

    private static Dialog dialog(ListAppsActivity activity) {
        activity.fabClicked(null);
        // A condition that is already true still idles the main looper once, which runs whatever
        // fabClicked posted before the latest dialog is read.
        TestServer.await(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newestAppsArriveInPagesFromTheServer() {
        ListAppsActivity activity = open(3);
        // The first page of type 3 holds five apps, and endReached is still false, so more pages
        // remain.
        assertEquals(List.of("Run Coach", "Fjord Watch Face", "Tiny Dungeon", "Aurora Digital Face", "Star Hop"), titles(activity.apps));
        assertFalse(activity.endReached);

        // Selecting row 4, the last loaded row, reaches the end of the list and starts loading the
        // next page.
        activity.appsList.setSelection(4);
        TestServer.await(() -> activity.endReached);
        assertEquals(List.of("Run Coach", "Fjord Watch Face", "Tiny Dungeon", "Aurora Digital Face", "Star Hop",
                "Sleep Well", "Wrist Notes", "Wrist Pong"), titles(activity.apps));
        // pageOffset 8 is the total after the second page adds three apps: 5 + 3.
        assertEquals(8, activity.pageOffset);
        assertEquals(8, activity.appsList.getCount());
    }

    @Test
    public void theFilterDialogsOkRestartsWithTheChosenFilters() {
        ListAppsActivity activity = open(1);
        Dialog dialog = dialog(activity);
        ((Spinner) dialog.findViewById(R.id.sp_sortBy)).setSelection(3);
        ((CheckBox) dialog.findViewById(R.id.cB_free)).setChecked(false);
        ((RatingBar) dialog.findViewById(R.id.rBar_rating)).setRating(3.5f);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(2);
        // The spinner's new selection reaches the static sortOption only once the looper runs, so
        // the test waits for it before pressing OK.
        TestServer.await(() -> ListAppsActivity.sortOption == 3);
        dialog.findViewById(R.id.b_ok).performClick();

        TestServer.await(() -> activity.endReached);
        assertEquals(List.of("Sleep Well", "Aurora Digital Face"), titles(activity.apps));
        // 1 is the value the box mapping tested below gives for free off and paid on.
        assertEquals(1, activity.priceSelection);
        // Seek bar progress 2 yields the minimum rating count "50", stored as text.
        assertEquals("50", activity.ratingFilter);
        assertEquals(3.5f, activity.minRating, 0);
    }

    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.metaData = new Bundle();
        // Every faked package gets the same wearable metadata entry, and its non-localized label
        // is what the list shows as the title.
        info.applicationInfo.metaData.putInt("com.google.android.wearable.beta.app", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void myWearAppsListsTheInstalledWearAppsByTitle() {
        install("com.example.zen", "Zen Timer");
        install("com.example.alarm", "alarm Face");
        ListAppsActivity activity = Robolectric.buildActivity(ListAppsActivity.class, new Intent().putExtra("type", 10)).setup().get();
        // "alarm Face" sorts before "Zen Timer", so the order ignores case; a case-sensitive
        // compare would put uppercase Z before lowercase a.
        assertEquals(List.of("alarm Face", "Zen Timer"), titles(activity.apps));
    }

    @Test
    public void ratingsIndexGivesTheMinimumCount() {
        // Only built, never set up, because ratingCountFromIndex needs no created views.
        ListAppsActivity activity = Robolectric.buildActivity(ListAppsActivity.class).get();
        assertEquals("0", activity.ratingCountFromIndex(0));
        assertEquals("500", activity.ratingCountFromIndex(4));
        assertEquals("500000", activity.ratingCountFromIndex(9));
        // Index 10 is one past index 9, the highest in use, and falls back to "0".
        assertEquals("0", activity.ratingCountFromIndex(10));
    }

    @Test
    public void priceSelectionComesFromTheTwoBoxes() {
        ListAppsActivity activity = open(1);
        Dialog dialog = dialog(activity);
        CheckBox free = (CheckBox) dialog.findViewById(R.id.cB_free);
        CheckBox paid = (CheckBox) dialog.findViewById(R.id.cB_charge);
        // The four box states and the selection each should give: free only gives 0, paid only
        // gives 1, and both or neither give 2.
        boolean[][] boxes = {{true, false}, {false, true}, {true, true}, {false, false}};
        int[] selections = {0, 1, 2, 2};
        for (int i = 0; i < boxes.length; i++) {
            free.setChecked(boxes[i][0]);
            paid.setChecked(boxes[i][1]);
            // The save button alone copies the boxes into priceSelection.
            dialog.findViewById(R.id.b_selection_save).performClick();
            assertEquals(selections[i], activity.priceSelection);
        }
    }

    @Test
    public void aSavedSelectionIsRestoredUntilALongPressOnReset() {
        // Saved preferences read when the list opens: sort 4 with direction 1, free only, minimum
        // rating 3.5 and rater index 3.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("saved_selection", true).putInt("sort_selection", 4).putInt("updown_selection", 1)
                .putInt("price_selection", 0).putFloat("rating_selection", 3.5f).putInt("rater_selection", 3).apply();
        ListAppsActivity activity = open(2);
        // Together these filters leave a single app in type 2.
        assertEquals(List.of("Wrist Pong"), titles(activity.apps));
        assertEquals(4, ListAppsActivity.sortOption);
        // Rater index 3 maps to a minimum count of "100".
        assertEquals("100", activity.ratingFilter);

        Dialog dialog = dialog(activity);
        assertTrue(((CheckBox) dialog.findViewById(R.id.cB_free)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.cB_charge)).isChecked());
        // The dialog shows the restored values, not defaults.
        assertEquals(3, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.sp_sortBy)).getSelectedItemPosition());

        // The long press clears the saved_selection flag and puts the seek bar back to 0.
        dialog.findViewById(R.id.b_selection_reset).performLongClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("saved_selection", true));
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
    }
}
