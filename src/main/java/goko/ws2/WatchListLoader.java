/*
 * Each load call fetches the watch list once. On success it stores the parsed answer and its
 * "watches" array on the activity, rebuilds the watches list, records its size as itemCount and
 * swaps the progress layout for the watches layout. A JSON error and a failed request both end in
 * showMessage.
 */
package goko.ws2;

import android.view.View;

import goko.general.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the store's watches (getWatches) into WatchListActivity's list; on failure the progress
 * makes way for the message.
 */
public class WatchListLoader {
    private final WatchListActivity activity;

    public WatchListLoader(WatchListActivity activity) {
        this.activity = activity;
    }

    public void load() {
        RestClient.create(activity).getWatches(new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    activity.watchJson = new JSONObject(body);
                    activity.watchArray = activity.watchJson.getJSONArray("watches");
                    WatchInfo.readAll(activity.watchArray, activity.watches);
                    activity.itemCount = activity.watches.size();
                    activity.adapter.notifyDataSetChanged();
                    activity.progressLayout.setVisibility(View.GONE);
                    activity.watchesLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    showMessage();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showMessage();
            }
        });
    }

    /**
     * Hides fullProgress, not progressLayout, and puts the server-error text into messageView;
     * watchesLayout is not touched.
     */
    private void showMessage() {
        activity.fullProgress.setVisibility(View.GONE);
        activity.messageView.setVisibility(View.VISIBLE);
        activity.messageView.setText(R.string.server_error);
    }
}
