package goko.ws2;

import android.widget.Toast;

import goko.general.RestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * WatchCountActivity's server calls: load fills the list with the watches and how many users own
 * each (getWatchStats) and names the user's own watch on the button (getWatch); refresh does the
 * same again unless a load is still under way (the first start calls both).
 */
public class WatchCountLoader {
    private WatchCountActivity activity;
    private int pending;

    public WatchCountLoader(WatchCountActivity activity) {
        this.activity = activity;
    }

    public void setActivity(WatchCountActivity activity) {
        this.activity = activity;
    }

    public void refresh() {
        if (pending == 0) load();
    }

    public void load() {
        final WatchCountActivity a = activity;
        pending = 2;
        RestClient.create(a).getWatchStats(a.userId, new Answer(a) {
            @Override
            void read(String body) throws JSONException {
                JSONArray watches = new JSONObject(body).getJSONArray("watches");
                a.watches.clear();
                for (int i = 0; i < watches.length(); i++) {
                    a.watches.add(new WatchInfo(watches.getJSONObject(i)));
                }
                a.adapter.notifyDataSetChanged();
            }
        });
        RestClient.create(a).getWatch(a.userId, new Answer(a) {
            @Override
            void read(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                if (json.getInt("id_watch") != 0) {
                    a.selectedWatchId = json.getInt("id_watch");
                    a.watchButton.setText(json.getString("brand") + " " + json.getString("name"));
                }
            }
        });
    }

    private abstract class Answer implements Callback<String> {
        private final WatchCountActivity a;

        Answer(WatchCountActivity a) {
            this.a = a;
        }

        abstract void read(String body) throws JSONException;

        @Override
        public void success(String body, Response response) {
            pending--;
            try {
                read(body);
            } catch (JSONException e) {
                Toast.makeText(a, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            pending--;
            Toast.makeText(a, R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
