/*
 * Fetches the developer list for the device and locale, fills ListDevsActivity's devItems with
 * DevItem entries and refreshes its adapter. On success it swaps the progress layout for the list;
 * a failed call or malformed JSON shows the server-error message instead.
 */
package goko.general;

import android.view.View;

import goko.general.data.DevItem;
import goko.ws2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the top developers into ListDevsActivity's list.
 */
public class DevLoader {
    private final ListDevsActivity activity;

    public DevLoader(ListDevsActivity activity) {
        this.activity = activity;
    }

    public void load() {
        RestClient.create(activity).getDevs(activity.deviceId, activity.locale, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    JSONArray devs = new JSONObject(body).getJSONArray("devs");
                    // Cleared first, so a repeated load replaces the list instead of appending
                    // duplicates.
                    activity.devItems.clear();
                    for (int i = 0; i < devs.length(); i++) {
                        JSONObject dev = devs.getJSONObject(i);
                        // Each entry must have id_dev, name and count; one missing key aborts the
                        // whole list into the error message.
                        activity.devItems.add(new DevItem(dev.getInt("id_dev"), dev.getString("name"), dev.getInt("count")));
                    }
                    activity.devAdapter.notifyDataSetChanged();
                    activity.progressLayout.setVisibility(View.GONE);
                    activity.devList.setVisibility(View.VISIBLE);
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
     * Used for network and parse failures alike, so the user always sees the server-error text.
     */
    private void showMessage() {
        activity.progressBar.setVisibility(View.GONE);
        activity.messageView.setText(R.string.server_error);
        activity.messageView.setVisibility(View.VISIBLE);
    }
}
