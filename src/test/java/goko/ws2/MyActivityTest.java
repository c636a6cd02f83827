/*
 * Robolectric tests of the wearable demo screens MyActivity and WearTestActivity. The first node
 * from getConnectedNodes is the watch, and its received list records what reached it as strings.
 * The tests check that a sent photo shows in the event list and that the start message reaches the
 * node. A send to an unknown node must log status 4000, and after stop a photo send must reach
 * nothing. A resolved connection failure must leave a connected client and, after destroy, a
 * shut-down executor. The two public static helpers take any Activity and can be used by other
 * tests.
 */
package goko.ws2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import goko.TestServer;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * Checks each adapter row's toString for both substrings, and returns false when the adapter
     * is empty.
     */
    private static boolean listed(MyActivity activity, String title, String text) {
        for (int i = 0; i < activity.eventAdapter.getCount(); i++) {
            String row = activity.eventAdapter.getItem(i).toString();
            if (row.contains(title) && row.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void aSentPhotoIsListedAndTheWatchAppStarted() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = controller.get();
        // get(0) needs at least one connected node.
        Node watch = Wearable.NodeApi.getConnectedNodes(activity.apiClient).await().getNodes().get(0);

        activity.findViewById(R.id.sendPhoto).performClick();
        TestServer.await(() -> listed(activity, "DataItem Changed", "DataItem{path=/image, data={photo=Asset["));

        // Taking the size first means the next check only accepts a /start-activity entry recorded
        // at or after this index.
        int before = watch.received.size();
        activity.findViewById(R.id.start_wearable_activity).performClick();
        TestServer.await(() -> watch.received.lastIndexOf("/start-activity") >= before);
        controller.pause().stop().destroy();
    }

    @Test
    public void theWearTestSendsTheDrawableAsAnAsset() {
        ActivityController<WearTestActivity> controller = Robolectric.buildActivity(WearTestActivity.class).setup();
        WearTestActivity activity = controller.get();
        TestServer.await(() -> activity.nodeId != null);
        assertEquals("watch-1", activity.nodeId);

        Node watch = Wearable.NodeApi.getConnectedNodes(activity.apiClient).await().getNodes().get(0);
        activity.findViewById(R.id.toggleButton).performClick();
        // There is no wait here, so the item must be recorded by the time performClick returns.
        String item = watch.received.get(watch.received.size() - 1);
        assertTrue(item, item.startsWith("DataItem{path=/image, data={profileImage=Asset["));
        controller.pause().stop().destroy();
    }

    @Test
    public void sendsNeedAConnectionAndAKnownNode() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = controller.get();
        Node watch = Wearable.NodeApi.getConnectedNodes(activity.apiClient).await().getNodes().get(0);

        activity.sendStartActivityMessage("no-such-node");
        // Idling the main looper runs the queued work that is expected to log the failed send.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("WearActivity").stream()
                .anyMatch(log -> log.msg.equals("Failed to send message with status code: 4000")));

        // The activity is only stopped, not destroyed, so it still exists, yet the photo send must
        // leave the received count unchanged.
        controller.pause().stop();
        int before = watch.received.size();
        activity.onSendPhotoClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, watch.received.size());
        controller.destroy();
    }

    /** The poll thread ends with the screen. */
    public static boolean executorShutDown(Activity activity) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so an activity whose executor field is
        // declared in a superclass throws NoSuchFieldException.
        Field field = activity.getClass().getDeclaredField("executor");
        field.setAccessible(true);
        return ((ExecutorService) field.get(activity)).isShutdown();
    }

    /** A created screen's connection fails with a resolution; it shows, and the resolution ends well. */
    public static <T extends Activity & GoogleApiClient.OnConnectionFailedListener> T resolveConnection(
            ActivityController<T> controller) {
        // The controller must be only created: the failure arrives before start and resume, then
        // the activity result follows.
        T activity = controller.get();
        // Passing a PendingIntent gives the result a resolution, and FLAG_IMMUTABLE satisfies the
        // mutability flag that newer Android versions require.
        activity.onConnectionFailed(new ConnectionResult(4,
                PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        controller.start().resume();
        // Delivers request code 1000 with RESULT_OK as the resolution's answer, then idles the
        // main looper so the queued work runs.
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aFinishedResolutionConnectsAndTheScreenReleasesItsPollThread() throws Exception {
        // Only create() is called, because resolveConnection calls start and resume itself.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).create();
        MyActivity activity = resolveConnection(controller);
        assertTrue(activity.apiClient.isConnected());
        assertTrue(activity.findViewById(R.id.sendPhoto).isEnabled());

        controller.pause().stop().destroy();
        assertTrue(executorShutDown(activity));
    }
}
