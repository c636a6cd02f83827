// Stand-in for the Wearable data API (not rebuilt): stores each data item put, by path; a new or
// different item is synced to the connected nodes and told to the data listeners on the main looper.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    /**
     * The data items live only in this in-memory map, so they are lost when the process ends,
     * unlike the real data layer, where Play services stores the items and syncs them.
     */
    private final Map<String, DataItem> items = new HashMap<>();
    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DataItemResult(new Status(Wearable.NOT_CONNECTED)));
        }
        DataItem item = new DataItem(request.path, request.data);
        synchronized (items) {
            DataItem old = items.put(item.path, item);
            if (old == null || !old.data.equals(item.data)) {
                for (Node node : Wearable.NodeApi.nodes) {
                    node.received.add(item.toString());
                }
                final DataEventBuffer buffer = new DataEventBuffer(
                        Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
                for (final DataListener listener : listeners) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChanged(buffer);
                        }
                    });
                }
            }
        }
        return new PendingResult<>(new DataItemResult(new Status(0)));
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }
}
