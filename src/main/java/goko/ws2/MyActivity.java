/*
 * Phone screen that connects to the Wearable API and sends things to connected nodes: a photo as a
 * data item, and an empty message that asks a node to start an activity. onCreate builds the
 * client, the views and the event list; onStart connects the client; onConnected enables both
 * buttons and registers this activity as data, message and node listener; onStop removes the
 * listeners and disconnects. Data, message and peer events are handed to the UI thread
 * (runOnUiThread or the Handler made in onCreate) and added to eventAdapter, which backs the list
 * view. While the screen is resumed, a PollTask is scheduled on a one-thread executor every 5
 * seconds.
 */
package goko.ws2;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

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

public class MyActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener,
        MessageApi.MessageListener, NodeApi.NodeListener {

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; every Wearable call in
     * this class goes through it, and the listener registrations depend on its connection.
     */
    GoogleApiClient apiClient;
    /**
     * Set while a resolution started in onConnectionFailed is running; onStart then skips
     * connecting and onStop skips teardown. It is cleared in onConnected, in the non-resolvable
     * failure branch, when the resolution cannot start and when its result arrives.
     */
    private boolean resolvingError = false;

    private View startWearableButton;
    private ListView dataItemList;

    WearEventAdapter eventAdapter;
    private Handler handler;
    private ScheduledExecutorService executor;
    /**
     * Handle for the poll schedule: a new one is created on each onResume and cancelled on
     * onPause, so polling runs only while the screen is in front.
     */
    private ScheduledFuture<?> refreshFuture;
    private Button sendPhotoButton;
    /**
     * Holds the decoded launcher icon until a camera result replaces it with the returned
     * thumbnail; onSendPhotoClick sends whatever it holds at that moment.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private boolean hasCamera = false;

    // Converts a bitmap into a PNG asset
    private static Asset bitmapToAsset(Bitmap bitmap) {
        // Declared outside the try so the finally block can reach it; an IOException from close is
        // ignored, and the asset is still returned.
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); // Write the bitmap to the stream
            byte[] byteArray = stream.toByteArray();
            return Asset.createFromBytes(byteArray);
        } finally {
            // Close the stream
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Send a photo from the phone to the watch!
    private void sendPhotoAsset(Asset asset) {
        // The data item lives at the path "/image" with the bitmap under the key "photo"; a
        // receiver has to use the same path and key.
        PutDataMapRequest dataMap = PutDataMapRequest.create("/image");
        dataMap.getDataMap().putAsset("photo", asset);
        // The timestamp makes each request differ, so sending the same photo twice still changes
        // the data item; identical contents would not be reported as a change.
        dataMap.getDataMap().putLong("time", new Date().getTime());
        PutDataRequest request = dataMap.asPutDataRequest();
        // The put is asynchronous, and its result is only logged at debug level, so a failed send
        // is silent unless debug logging is on for TAG.
        Wearable.DataApi.putDataItem(apiClient, request)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        logIfLoggable(TAG, "Sending image was successful: " + dataItemResult.getStatus().isSuccess());
                    }
                });
    }

    /**
     * Blocks on await() until the node list arrives, so it must not run on the UI thread. Node IDs
     * go into a HashSet, so a repeated ID appears once, and with no connected nodes the set is
     * empty.
     */
    final Collection<String> getConnectedNodeIds() {
        final Collection<String> connectedNodes = new HashSet<>();
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(apiClient).await();
        for (Node node : result.getNodes()) {
            connectedNodes.add(node.getId());
        }
        return connectedNodes;
    }

    /**
     * Sends an empty payload to START_ACTIVITY_PATH on a single node; success is not logged, and a
     * failure is logged with its status code.
     */
    void sendStartActivityMessage(String node) {
        Wearable.MessageApi.sendMessage(
                apiClient, node, START_ACTIVITY_PATH, new byte[0]).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (!sendMessageResult.getStatus().isSuccess()) {
                            Log.e(TAG, "Failed to send message with status code: "
                                + sendMessageResult.getStatus().getStatusCode());
                        }
                    }
                }
            );
    }

    static final int REQUEST_IMAGE_CAPTURE = 1;

    // Take a photo with the camera app
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles image capture, and then the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    // Display the photo taken with the camera app
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connection resolution has ended: a successful one connects again.
        if (requestCode == 1000) {
            resolvingError = false;
            // Only a successful resolution reconnects; after a cancelled one the client stays
            // disconnected until the next onStart.
            if (resultCode == RESULT_OK) apiClient.connect();
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail bitmap in
            // the "data" extra, so that is what gets sent.
            bitmap = (Bitmap) extras.get("data");
            imageView.setImageBitmap(bitmap);
        }
    }

    private void findViews() {
        sendPhotoButton = (Button) findViewById(R.id.sendPhoto);
        imageView = (ImageView) findViewById(R.id.imageView);
        dataItemList = (ListView) findViewById(R.id.data_item_list);
        startWearableButton = findViewById(R.id.start_wearable_activity);
    }

    /**
     * Logs only when the tag is enabled at DEBUG level, which keeps the many callback traces quiet
     * by default.
     */
    static void logIfLoggable(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    @Override // ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        logIfLoggable(TAG, "Google API Client was connected");
        // A successful connection ends any pending resolution, so the flag is cleared here as
        // well.
        resolvingError = false;
        startWearableButton.setEnabled(true);
        sendPhotoButton.setEnabled(true);
        // Listeners are added only once connected; onStop and the non-resolvable failure branch
        // remove them again.
        Wearable.DataApi.addListener(apiClient, this);
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.NodeApi.addListener(apiClient, this);
    }

    @Override // ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        logIfLoggable(TAG, "Connection to Google API client was suspended");
        // Only the buttons are turned off; the listeners stay registered while the connection is
        // suspended.
        startWearableButton.setEnabled(false);
        sendPhotoButton.setEnabled(false);
    }

    @Override // OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult result) {
        // While a resolution screen is already showing, further failures are ignored so that two
        // resolutions are never started at once.
        if (resolvingError) {
            return;
        }
        if (result.hasResolution()) {
            try {
                resolvingError = true;
                // The outcome comes back to onActivityResult with request code 1000, where the
                // flag is cleared.
                result.startResolutionForResult(this, 1000);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the flag is reset and a new connection
                // attempt starts at once.
                resolvingError = false;
                apiClient.connect();
            }
        } else {
            Log.e(TAG, "Connection to Google API client has failed");
            resolvingError = false;
            startWearableButton.setEnabled(false);
            sendPhotoButton.setEnabled(false);
            Wearable.DataApi.removeListener(apiClient, this);
            Wearable.MessageApi.removeListener(apiClient, this);
            Wearable.NodeApi.removeListener(apiClient, this);
        }
    }

    @Override // DataListener
    public void onDataChanged(DataEventBuffer dataEvents) {
        logIfLoggable(TAG, "onDataChanged: " + dataEvents);
        // Copies the events into a list, so they stay usable in the Runnable after this callback
        // returns and the buffer is released.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DataEvent event : events) {
                    // Only changed and deleted events become list rows; any other event type is
                    // dropped.
                    if (event.getType() == DataEvent.TYPE_CHANGED) {
                        eventAdapter.add(
                            new Event(MyActivity.this, "DataItem Changed", event.getDataItem().toString()));
                    } else if (event.getType() == DataEvent.TYPE_DELETED) {
                        eventAdapter.add(
                            new Event(MyActivity.this, "DataItem Deleted", event.getDataItem().toString()));
                    }
                }
            }
        });
    }

    @Override // MessageListener
    public void onMessageReceived(final MessageEvent event) {
        logIfLoggable(TAG, "onMessageReceived() A message from watch was received:" + event.getPath() + " " + event.getSourceNodeId());
        // The handler was created on the main thread in onCreate, so this Runnable touches the
        // adapter on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventAdapter.add(
                    new Event(MyActivity.this, "Message from watch", event.toString()));
            }
        });
    }

    @Override // NodeListener
    public void onPeerConnected(final Node peer) {
        logIfLoggable(TAG, "onPeerConnected: " + peer);
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventAdapter.add(new Event(MyActivity.this, "Connected", peer.toString()));
            }
        });
    }

    @Override // NodeListener
    public void onPeerDisconnected(final Node peer) {
        logIfLoggable(TAG, "onPeerDisconnected: " + peer);
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventAdapter.add(new Event(MyActivity.this, "Disconnected", peer.toString()));
            }
        });
    }

    private static final String TAG = "WearActivity";
    private static final String START_ACTIVITY_PATH = "/start-activity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        logIfLoggable(TAG, "onCreate");

        // Check whether the device has a camera
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            hasCamera = true;
        }
        setContentView(R.layout.activity_my);
        findViews();

        eventAdapter = new WearEventAdapter(this, android.R.layout.simple_list_item_1);
        dataItemList.setAdapter(eventAdapter);

        // One worker thread runs the poll tasks; onDestroy shuts it down with shutdownNow.
        executor = new ScheduledThreadPoolExecutor(1);

        apiClient = new GoogleApiClient.Builder(this)
            .addApi(Wearable.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

        // Default image, so Send works even before any photo has been taken.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) also interrupts a poll that is running; refreshFuture is always set because
        // onResume comes before onPause.
        refreshFuture.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first run comes after 1 second, and each later run starts 5 seconds after the
        // previous one finishes, so runs never overlap.
        refreshFuture = executor.scheduleWithFixedDelay(
            new PollTask(this), 1, 5, TimeUnit.SECONDS);
    }

    public void onSendPhotoClick(View view) {
        // Taps are ignored while there is no bitmap or the client is not connected.
        if (bitmap != null && apiClient.isConnected()) {
            // Send a photo from the phone to the watch!
            sendPhotoAsset(bitmapToAsset(bitmap));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While a resolution is running, connecting is left to onActivityResult, so the attempt is
        // not started twice.
        if (!resolvingError) {
            apiClient.connect();
        }
    }

    public void onStartWearableActivityClick(View view) {
        logIfLoggable(TAG, "Generating RPC");

        new RpcTask(this).execute();
    }

    @Override
    protected void onStop() {
        // The resolution screen covers this activity and so triggers onStop; during it the client
        // and listeners are kept as they are.
        if (!resolvingError) {
            Wearable.DataApi.removeListener(apiClient, this);
            Wearable.MessageApi.removeListener(apiClient, this);
            Wearable.NodeApi.removeListener(apiClient, this);
            apiClient.disconnect();
        }
        super.onStop();
    }

    public void onTakePhotoClick(View view) {
        dispatchTakePictureIntent();
    }
}
