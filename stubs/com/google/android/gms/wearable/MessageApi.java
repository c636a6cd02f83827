// Stand-in for the Wearable message API (not rebuilt): a message reaches a connected node by its
// id; any other id fails with TARGET_NODE_NOT_CONNECTED.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        int code = client.isConnected() ? TARGET_NODE_NOT_CONNECTED : Wearable.NOT_CONNECTED;
        if (client.isConnected()) {
            for (Node node : Wearable.NodeApi.nodes) {
                if (node.getId().equals(nodeId)) {
                    node.received.add(path);
                    code = 0;
                }
            }
        }
        return new PendingResult<>(new SendMessageResult(new Status(code)));
    }

    /** The stand-in watch sends no messages, so a message listener has nothing to hear. */
    public void addListener(GoogleApiClient client, MessageListener listener) {
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
    }
}
