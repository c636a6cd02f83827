/*
 * Shows a swipeable full-screen pager whose pages come from a JSON array in the launching intent,
 * and pushes the page being viewed to connected wearable nodes through the Wearable data and
 * message APIs. The pager adapter reports each shown bitmap through onScreenShown, which stores it
 * in photo and currentBitmap for the two send paths. The Google API client is built in onCreate,
 * connected in onStart and released in onStop, with resolvingError holding back both steps while a
 * resolution screen is open. A single-thread executor runs PhotoRefresher between onResume and
 * onPause.
 */
package goko.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import goko.ws2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class FullScreenViewActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener, NodeApi.NodeListener, ScreenListener {

    private PhotoPagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Last bitmap reported by the adapter; onSendPhotoClick sends it and does nothing while it is
     * still null.
     */
    private Bitmap photo;

    /**
     * Holds the same bitmap as photo; the delayed send in startRemoteActivity reads it when the
     * delay ends.
     */
    Bitmap currentBitmap;

    private boolean active = true;

    private Handler handler;
    private ScheduledExecutorService executor;
    /**
     * Handle of the refresh job scheduled in onResume, cancelled in onPause.
     */
    private ScheduledFuture<?> scheduledTask;
    /**
     * Number of pages, equal to the length of the intent's JSON array.
     */
    private int pageCount;

    GoogleApiClient apiClient;
    /**
     * True while a resolution screen started by onConnectionFailed is open; it stops onStart from
     * reconnecting and onStop from disconnecting.
     */
    private boolean resolvingError = false;
    private boolean started = false;

    /**
     * Log.isLoggable defaults to INFO for a tag, so these messages are dropped unless the tag's
     * level is lowered to DEBUG.
     */
    static void logDebug(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    /**
     * Flips each system UI flag with XOR rather than setting it, so a second call restores the
     * bars: a value with HIDE_NAVIGATION already set has it cleared. Each flag is touched only on
     * an API level that defines it, and the lint annotation silences the check for the newer
     * constants.
     */
    @SuppressLint("NewApi")
    private void toggleImmersiveMode() {
        // This snippet hides the system bars.

        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }



    /**
     * Stores the asset as a data item at path /image, which the data layer syncs to connected
     * nodes. The time field makes each item differ from the previous one, so sending the same
     * bitmap twice still changes the stored item. The callback only logs whether the put
     * succeeded.
     */
    private void sendPhoto(Asset asset) {
        PutDataMapRequest dataMap = PutDataMapRequest.create("/image");
        dataMap.getDataMap().putAsset("photo", asset);
        dataMap.getDataMap().putLong("time", new Date().getTime());
        PutDataRequest request = dataMap.asPutDataRequest();
        Wearable.DataApi.putDataItem(apiClient, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        logDebug("WearActivity", "Sending image was successful: " + dataItemResult.getStatus().isSuccess());
                    }
                });
    }

    /**
     * Asks the node to start its activity with an empty message on /start-activity. Only after
     * that send succeeds, and if a bitmap has been shown and the client is connected, is the photo
     * sent 500 ms later. The connection is checked before the delay, while currentBitmap is read
     * when it ends, so a page changed in between sends the newer bitmap.
     */
    void startRemoteActivity(final String nodeId) {
        Wearable.MessageApi.sendMessage(
                apiClient,
                nodeId,
                "/start-activity",
                new byte[0]).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                if (!sendMessageResult.getStatus().isSuccess()) {
                    Log.e("WearActivity", "Failed to send message with status code: "
                            + sendMessageResult.getStatus().getStatusCode());
                } else {
                    if (currentBitmap != null && apiClient.isConnected()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendPhoto(bitmapToAsset(currentBitmap));
                            }
                        }, 500);
                    }
                }
            }
        });
    }




    /**
     * Encodes the bitmap as lossless PNG, where the quality argument of 100 has no effect, and
     * wraps the bytes in a Wearable asset; the finally block closes the stream on both normal and
     * exceptional exit.
     */
    private static Asset bitmapToAsset(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = null;

        try {
            byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);

            return Asset.createFromBytes(byteStream.toByteArray());

        } finally {
            if (null != byteStream) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }



    /**
     * Collects the ids of connected nodes into a set, so duplicates collapse and an empty set
     * means no node is connected. await() blocks until the list arrives, and GoogleApiClient
     * rejects blocking calls on the main thread, so this must run on a background thread.
     */
    final Collection<String> getConnectedNodeIds() {
        final HashSet<String> results = new HashSet<>();

        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(apiClient).await();
        List<Node> nodes = result.getNodes();

        for (Node node : nodes) {
            results.add(node.getId());
        }
        return results;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logDebug("WearActivity", "Connection to Google API client was suspended");
    }

    /**
     * Registers for data, message and node events only once connected; onStop and the
     * unresolvable-failure branch remove the same three listeners.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        logDebug("WearActivity", "Google API Client was connected");
        resolvingError = false;
        Wearable.DataApi.addListener(apiClient, this);
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.NodeApi.addListener(apiClient, this);
    }

    /**
     * A resolvable failure opens the resolution screen with request code 1000, answered in
     * onActivityResult, and resolvingError ignores further failures while it is open. A failure
     * without a resolution is logged and the three listeners are removed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    result.startResolutionForResult(this, 1000);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    apiClient.connect();
                }
            } else {
                Log.e("WearActivity", "Connection to Google API client has failed");
                resolvingError = false;
                Wearable.DataApi.removeListener(apiClient, this);
                Wearable.MessageApi.removeListener(apiClient, this);
                Wearable.NodeApi.removeListener(apiClient, this);
            }
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        logDebug("WearActivity", "onDataChanged: " + dataEvents);
        // The event buffer is valid only during this callback, so its events are frozen into a
        // list before being handed to the UI thread.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DataEvent event : events) {
                    if (event.getType() == DataEvent.TYPE_CHANGED) {
                    } else if (event.getType() == DataEvent.TYPE_DELETED) {
                    }
                }
            }
        });
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        logDebug("WearActivity", "onMessageReceived() A message from watch was received:"
                + messageEvent.getPath()
                + " " + messageEvent.getSourceNodeId());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });


    }

    @Override
    public void onPeerConnected(final Node peer) {
        logDebug("WearActivity", "onPeerConnected: " + peer);
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onPeerDisconnected(final Node peer) {
        logDebug("WearActivity", "onPeerDisconnected: " + peer);
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        pager = (ViewPager) findViewById(R.id.pager);

        // The decor starts with no UI flags, so this first XOR toggle hides the bars.
        toggleImmersiveMode();

        Intent i = getIntent();

        // screenID picks the starting page and defaults to 0, the first page.
        String jsonString = i.getStringExtra("jsonString");
        int screenID = i.getIntExtra("screenID", 0);

        try {



            JSONArray jsonArray = new JSONArray(jsonString);

            // One page per array element: a three-element array gives pages 0 to 2, and screenID 2
            // opens the last.
            pageCount = jsonArray.length();

            pagerAdapter = new PhotoPagerAdapter(this, pageCount, jsonArray);
            // The listener makes the adapter report every shown bitmap back through onScreenShown.
            pagerAdapter.setScreenListener(this);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(screenID);

        } catch (JSONException e) {
            // On malformed JSON the pager is left without an adapter and a toast is shown, but the
            // activity stays open.
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }


        handler = new Handler();

        // A single thread, so refresh jobs run one at a time.
        executor = new ScheduledThreadPoolExecutor(1);

        // The client is only built here; connecting waits until onStart.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running refresh and drops any pending one.
        executor.shutdownNow();
        super.onDestroy();
    }

    /** The resolution started in onConnectionFailed has ended: a successful one connects again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            resolvingError = false;
            // Any other result code leaves the client unconnected until a later onStart.
            if (resultCode == RESULT_OK) apiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) also interrupts a refresh that is in progress.
        scheduledTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first refresh runs after 1 second, then 5 seconds after each run ends; it is
        // scheduled on every resume because onPause cancels it.
        scheduledTask = executor.scheduleWithFixedDelay(new PhotoRefresher(this), 1, 5, TimeUnit.SECONDS);
    }

    public void onSendPhotoClick(View view) {
        if (photo != null && apiClient.isConnected()) {
            sendPhoto(bitmapToAsset(photo));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while a resolution screen is open, since onActivityResult reconnects once that
        // resolution succeeds.
        if (!resolvingError) {
            apiClient.connect();
        }

    }

    @Override
    public void onScreenShown(Bitmap bitmap) {
        currentBitmap = bitmap;
        photo = bitmap;
    }

    public void onStartWearableActivityClick(View view) {
        logDebug("WearActivity", "Generating RPC");

        // The remote start is handed to RpcTask, built with this activity.
        new RpcTask(this).execute();

    }


    @Override
    protected void onStop() {
        // While a resolution screen is open, the listeners and connection are kept so its outcome
        // applies to the same client.
        if (!resolvingError) {
            Wearable.DataApi.removeListener(apiClient, this);
            Wearable.MessageApi.removeListener(apiClient, this);
            Wearable.NodeApi.removeListener(apiClient, this);
            apiClient.disconnect();
        }
        super.onStop();
    }

}
