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
        final DeviceCompareActivity a = activity;
        RestClient.create(a).getWatchfactsCompare(String.valueOf(a.watchId1), String.valueOf(a.watchId2),
                String.valueOf(Locale.getDefault()), new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        try {
                            a.info = new JSONObject(body);
                            JSONArray facts = a.info.getJSONArray("facts");
                            a.devices.clear();
                            for (int i = 0; i < facts.length(); i++) {
                                JSONObject fact = facts.getJSONObject(i);
                                a.devices.add(new DeviceInfo(fact.getString("name"), fact.getString("value1"), fact.getString("value2")));
                            }
                            a.adapter.notifyDataSetChanged();
                            a.progressLayout.setVisibility(View.GONE);
                            a.listView.setVisibility(View.VISIBLE);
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

    private static void showError(DeviceCompareActivity a) {
        a.progressLayout.setVisibility(View.GONE);
        a.errorLayout.setVisibility(View.VISIBLE);
    }
}
