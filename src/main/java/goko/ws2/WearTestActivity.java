/*
 * Sends an image to a connected wearable through the Wearable Data API. onCreate builds the client
 * and starts a background thread that connects it and records the first connected node id. It then
 * sets up a button that turns a drawable into a PNG asset and puts it as a data item.
 */
package goko.ws2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearTestActivity extends AppCompatActivity
        {
    GoogleApiClient apiClient;
    String nodeId;
    private String pendingMessage = null;
    int retryCount = 0;

    /**
     * Builds a client with only the Wearable API added; it is not connected here.
     */
    private GoogleApiClient buildClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    private void connect() {
        apiClient = buildClient(this);
        startNodeLookup();
    }

    /**
     * PNG is lossless, so the quality value of 100 does not change the output. The whole encoded
     * image is held in memory as a byte array.
     */
    static Asset toAsset(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Runs on a separate thread because blockingConnect and await both block. nodeId stays unset
     * when no node is connected.
     */
    private void startNodeLookup() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Waits at most 100 ms for the connection; without one there are no nodes to ask.
                if (!apiClient.blockingConnect(100L, TimeUnit.MILLISECONDS).isSuccess()) return;
                NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(apiClient).await();
                List<Node> nodes = result.getNodes();
                if (nodes.size() > 0) {
                    // When several nodes are connected, only the first one is kept.
                    nodeId = nodes.get(0).getId();
                }
            }
        });
        t.start();
    }

    private void setupToggle() {
        findViewById(R.id.toggleButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_collapse);
                        Asset asset = toAsset(bitmap);
                        // The asset is stored under the key "profileImage" at the data path
                        // "/image". The put call is not awaited, so the toast does not confirm
                        // that the item was delivered.
                        PutDataRequest request = PutDataRequest.create("/image");
                        request.putAsset("profileImage", asset);
                        Wearable.DataApi.putDataItem(apiClient, request);
                        showToast("SentData");
                    }
                });
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_test);
        connect();
        setupToggle();

    }


}
