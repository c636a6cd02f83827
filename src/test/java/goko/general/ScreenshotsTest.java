/*
 * Tests the screenshot grid and the full-screen viewer with native graphics, so bitmaps hold real
 * pixels. A tap on the grid passes the whole URL list to the viewer as JSON text, together with
 * the tapped index. The viewer loads that image from the test server. A click sends the watch node
 * a start message and then the image as a data item. Its API client connects and disconnects with
 * the activity's lifecycle, and destroying the activity shuts down its refresh executor.
 */
package goko.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import goko.TestServer;
import goko.ws2.MyActivityTest;
import goko.ws2.R;
import goko.ws2.ScreenshotsActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotsTest {
    /**
     * Prefix of the three screenshot URLs on the test server's local endpoint.
     */
    private static final String SHOTS = "http://127.0.0.1:8765/img/shot_1_";
    /**
     * Copied into an ArrayList so putExtra can store it as a Serializable extra.
     */
    private static final ArrayList<String> URLS = new ArrayList<>(List.of(SHOTS + "1.png", SHOTS + "2.png", SHOTS + "3.png"));

    @Test
    public void aTapOpensTheScreenshotsFullScreen() {
        ScreenshotsActivity activity = Robolectric.buildActivity(ScreenshotsActivity.class,
                new Intent().putExtra("imgListStrings", URLS)).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Taps the second screenshot; no row view is passed, only position 1 and id 1.
        grid.performItemClick(null, 1, 1);

        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        // The whole list travels as a single JSON string, with the tapped index as its own extra.
        assertEquals(new JSONArray(URLS).toString(), full.getStringExtra("jsonString"));
        assertEquals(1, full.getIntExtra("screenID", -1));
    }

    @Test
    public void theShownScreenshotGoesToTheWatch() {
        TestServer.start();
        ActivityController<FullScreenViewActivity> controller = Robolectric.buildActivity(FullScreenViewActivity.class,
                new Intent().putExtra("jsonString", new JSONArray(URLS).toString()).putExtra("screenID", 1)).setup();
        FullScreenViewActivity activity = controller.get();
        // currentBitmap becomes non-null once the image at index 1 has loaded.
        TestServer.await(() -> activity.currentBitmap != null);
        // the server draws /img/shot_1_2.png in this colour
        int hue = "/img/shot_1_2.png".hashCode() & 0xff;
        // The expected colour is recomputed from the same path, so a match shows the viewer loaded
        // the second image, not the first or the third.
        assertEquals(java.awt.Color.HSBtoRGB(hue / 255f, 0.6f, 0.7f), activity.currentBitmap.getPixel(5, 5));

        Node watch = Wearable.NodeApi.getConnectedNodes(activity.apiClient).await().getNodes().get(0);
        // Counting from the current size lets the assertions skip any messages sent earlier.
        int before = watch.received.size();
        activity.onStartWearableActivityClick(null);
        // the photo follows the delivered message after half a second of the main looper's clock
        TestServer.await(() -> {
            // Advancing the looper clock by 100 ms on each check lets the delayed photo send run
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Two new entries are needed: the start message and then the data item.
            return watch.received.size() > before + 1;
        });
        assertEquals("/start-activity", watch.received.get(before));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        activity.currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String item = watch.received.get(before + 1);
        // The expected asset is built from the same bitmap compressed as PNG at quality 100, so
        // the text matches only if the watch received those bytes.
        assertTrue(item, item.startsWith("DataItem{path=/image, data={photo=" + Asset.createFromBytes(png.toByteArray())));
        // Ends the lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFinishedResolutionConnectsAndTheScreenReleasesItsRefreshThread() throws Exception {
        ActivityController<FullScreenViewActivity> controller = Robolectric.buildActivity(FullScreenViewActivity.class,
                new Intent().putExtra("jsonString", new JSONArray(URLS).toString())).create();
        FullScreenViewActivity activity = MyActivityTest.resolveConnection(controller);
        assertTrue(activity.apiClient.isConnected());

        // Stopping disconnects the client, and destroy then shuts down the executor that
        // executorShutDown checks.
        controller.pause().stop();
        assertFalse(activity.apiClient.isConnected());
        controller.destroy();
        assertTrue(MyActivityTest.executorShutDown(activity));
    }
}
