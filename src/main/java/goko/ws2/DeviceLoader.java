/*
 * Fetches the fact rows comparing the activity's two watches, sending both ids and the default
 * locale as strings, and fills the activity's devices list from the answer's "facts" array. On
 * success the adapter redraws and the list takes the place of the progress view. A malformed
 * answer and a failed request both end in showError. attach swaps the screen that later loads
 * write to.
 */
package goko.ws2;

import android.view.View;

import goko.general.RestClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the comparison rows of DeviceCompareActivity's two watches (getWatchfactsCompare); on
 * failure the error layout with its retry button shows.
 */
public class DeviceLoader {
    private DeviceCompareActivity activity;

    public DeviceLoader(DeviceCompareActivity activity) {
        this.activity = activity;
    }

    public void attach(DeviceCompareActivity activity) {
        this.activity = activity;
    }

    public void load() {
        // Captured once so both callbacks write to the screen that asked, even if attach replaces
        // the field before the answer arrives.
        final DeviceCompareActivity screen = activity;
        // String.valueOf on the default Locale gives its language and country tag, such as en_US.
        RestClient.create(screen).getWatchfactsCompare(String.valueOf(screen.watchId1), String.valueOf(screen.watchId2),
                String.valueOf(Locale.getDefault()), new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        try {
                            screen.info = new JSONObject(body);
                            JSONArray facts = screen.info.getJSONArray("facts");
                            // Cleared only after the body parsed and held a "facts" array, so an
                            // answer without that array keeps the old rows.
                            screen.devices.clear();
                            for (int i = 0; i < facts.length(); i++) {
                                JSONObject fact = facts.getJSONObject(i);
                                screen.devices.add(new DeviceInfo(fact.getString("name"), fact.getString("value1"), fact.getString("value2")));
                            }
                            screen.adapter.notifyDataSetChanged();
                            screen.progressLayout.setVisibility(View.GONE);
                            screen.listView.setVisibility(View.VISIBLE);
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

    /**
     * Hides the progress and shows the error layout with its retry button; the list's visibility
     * is not touched.
     */
    private static void showError(DeviceCompareActivity screen) {
        screen.progressLayout.setVisibility(View.GONE);
        screen.errorLayout.setVisibility(View.VISIBLE);
    }
}
