package goko.general;

import android.os.AsyncTask;

/**
 * Starts the watch app on each connected node; FullScreenViewActivity then sends the photo.
 */
public class RpcTask extends AsyncTask<Void, Void, Void> {

    private final FullScreenViewActivity activity;

    public RpcTask(FullScreenViewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        for (String node : activity.getConnectedNodeIds()) {
            activity.startRemoteActivity(node);
        }
        return null;
    }
}
