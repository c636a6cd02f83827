package goko.ws2;

import android.view.View;
import android.widget.Toast;

import goko.general.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * SelectWatchActivity's server calls: load lists the watches (getWatches) with the user's current
 * one chosen; saveSelection stores the chosen one as the user's watch (setWatch) and closes.
 */
public class WatchSelectLoader {
    private SelectWatchActivity activity;

    public WatchSelectLoader(SelectWatchActivity activity) {
        this.activity = activity;
    }

    public void setActivity(SelectWatchActivity activity) {
        this.activity = activity;
    }

    public void load() {
        final SelectWatchActivity a = activity;
        RestClient.create(a).getWatches(new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    a.watchJson = new JSONObject(body);
                    a.watchArray = a.watchJson.getJSONArray("watches");
                    WatchInfo.readAll(a.watchArray, a.watches);
                    for (WatchInfo watch : a.watches) watch.setSelected(watch.getId() == a.watchId);
                    a.adapter.notifyDataSetChanged();
                    a.progressLayout.setVisibility(View.GONE);
                    a.dataLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    showError(a);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(a);
            }
        });
    }

    public void saveSelection() {
        final SelectWatchActivity a = activity;
        RestClient.create(a).setWatch(a.userId, a.selectedId, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                a.finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(a, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void showError(SelectWatchActivity a) {
        a.progressLayout.setVisibility(View.GONE);
        a.errorLayout.setVisibility(View.VISIBLE);
    }
}
