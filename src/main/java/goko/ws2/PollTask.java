package goko.ws2;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Run on MyActivity's executor: puts a counter under /count each time, so the watch (and the
 * events list) see the data layer change while the screen is open.
 */
public class PollTask implements Runnable {

    private final MyActivity activity;
    private long count = 0;

    public PollTask(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PutDataMapRequest dataMap = PutDataMapRequest.create("/count");
        dataMap.getDataMap().putLong("count", count++);
        Wearable.DataApi.putDataItem(activity.apiClient, dataMap.asPutDataRequest());
    }
}
