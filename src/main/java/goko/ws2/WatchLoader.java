/*
 * Two separate requests for the screen's userId. loadWatches rebuilds watchList from the "watches"
 * array, sets up and fills the chart, adds one legend row per watch, and only then shows the data
 * layout. loadUserWatch reads id_watch, stores it and names the watch on the button when it is not
 * 0, and makes the button visible either way. A failure or a missing key in either answer hides
 * both the progress and the data layouts and shows the error layout, whichever call it came from.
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
 * PieChartActivity's server calls: loadWatches fills the chart and the legend with how many users
 * own each watch (getWatchStats); loadUserWatch shows the user's own watch on the watch button
 * (getWatch).
 */
public class WatchLoader {
    private PieChartActivity activity;

    public WatchLoader(PieChartActivity activity) {
        this.activity = activity;
    }

    public void setActivity(PieChartActivity activity) {
        this.activity = activity;
    }

    public void loadWatches() {
        // Captured so the answer writes to the screen that asked, even after setActivity swaps the
        // field.
        final PieChartActivity screen = activity;
        RestClient.create(screen).getWatchStats(screen.userId, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    WatchInfo.readAll(new JSONObject(body).getJSONArray("watches"), screen.watchList);
                    // configureChart runs before updateChart, which gets the number of watches and
                    // 0.
                    screen.configureChart();
                    screen.updateChart(screen.watchList.size(), 0);
                    for (int i = 0; i < screen.watchList.size(); i++) {
                        WatchInfo watch = screen.watchList.get(i);
                        // Each legend row gets position i, the same index its watch has in
                        // watchList.
                        screen.addWatchRow(watch.getBrand() + " " + watch.getName(), watch.getCount(), i);
                    }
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

    /** The button names the user's watch; with none chosen it keeps its text. */
    public void loadUserWatch() {
        final PieChartActivity screen = activity;
        RestClient.create(screen).getWatch(screen.userId, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    JSONObject json = new JSONObject(body);
                    int id = json.getInt("id_watch");
                    if (id != 0) {
                        screen.selectedWatchId = id;
                        screen.watchButton.setText(json.getString("brand") + " " + json.getString("name"));
                    }
                    // The button is made visible whether or not a watch was found; a JSON error
                    // skips this line, and showError does not change the button.
                    screen.watchButton.setVisibility(View.VISIBLE);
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

    private static void showError(PieChartActivity screen) {
        screen.progressLayout.setVisibility(View.GONE);
        screen.dataLayout.setVisibility(View.GONE);
        screen.errorLayout.setVisibility(View.VISIBLE);
    }
}
