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
        final PieChartActivity a = activity;
        RestClient.create(a).getWatchStats(a.userId, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    WatchInfo.readAll(new JSONObject(body).getJSONArray("watches"), a.watchList);
                    a.configureChart();
                    a.updateChart(a.watchList.size(), 0);
                    for (int i = 0; i < a.watchList.size(); i++) {
                        WatchInfo watch = a.watchList.get(i);
                        a.addWatchRow(watch.getBrand() + " " + watch.getName(), watch.getCount(), i);
                    }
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

    /** The button names the user's watch; with none chosen it keeps its text. */
    public void loadUserWatch() {
        final PieChartActivity a = activity;
        RestClient.create(a).getWatch(a.userId, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    JSONObject json = new JSONObject(body);
                    int id = json.getInt("id_watch");
                    if (id != 0) {
                        a.selectedWatchId = id;
                        a.watchButton.setText(json.getString("brand") + " " + json.getString("name"));
                    }
                    a.watchButton.setVisibility(View.VISIBLE);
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

    private static void showError(PieChartActivity a) {
        a.progressLayout.setVisibility(View.GONE);
        a.dataLayout.setVisibility(View.GONE);
        a.errorLayout.setVisibility(View.VISIBLE);
    }
}
