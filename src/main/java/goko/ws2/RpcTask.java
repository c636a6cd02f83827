/*
 * Runs off the main thread, asking the activity for the connected node ids and sending each one
 * the start-activity message in turn.
 */
package goko.ws2;

import android.os.AsyncTask;

/**
 * Starts the watch app on each connected node.
 */
public class RpcTask extends AsyncTask<Void, Void, Void> {

    private final MyActivity activity;

    public RpcTask(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        for (String node : activity.getConnectedNodeIds()) {
            activity.sendStartActivityMessage(node);
        }
        return null;
    }
}
