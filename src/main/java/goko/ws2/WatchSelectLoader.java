/*
 * load fetches every watch, stores the parsed answer and its array on the screen, rebuilds the
 * watches list, marks as selected the one whose id equals the screen's watchId, and then swaps the
 * progress layout for the data layout. saveSelection sends userId with selectedId and finishes the
 * screen only once the request succeeds. A failed save leaves the screen open with a toast. Load
 * errors, from bad JSON or a failed request, show the error layout.
 */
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
        // Captured so the answer updates this screen even if setActivity replaces the field in the
        // meantime.
        final SelectWatchActivity screen = activity;
        RestClient.create(screen).getWatches(new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    screen.watchJson = new JSONObject(body);
                    screen.watchArray = screen.watchJson.getJSONArray("watches");
                    WatchInfo.readAll(screen.watchArray, screen.watches);
                    // Only the watch with the matching id is marked; if watchId matches none, no
                    // row is selected.
                    for (WatchInfo watch : screen.watches) watch.setSelected(watch.getId() == screen.watchId);
                    screen.adapter.notifyDataSetChanged();
                    screen.progressLayout.setVisibility(View.GONE);
                    screen.dataLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    showError(screen);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(screen);
            }
        });
    }

    public void saveSelection() {
        final SelectWatchActivity screen = activity;
        RestClient.create(screen).setWatch(screen.userId, screen.selectedId, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                // The body is not read, so any successful answer counts as saved.
                screen.finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(screen, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void showError(SelectWatchActivity screen) {
        screen.progressLayout.setVisibility(View.GONE);
        screen.errorLayout.setVisibility(View.VISIBLE);
    }
}
