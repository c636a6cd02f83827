/*
 * Sends two separate requests with the screen's userId. getWatchStats hands its "watches" array to
 * WatchInfo.readAll, which replaces the screen's watches, and the adapter then redraws. getWatch
 * stores a nonzero id_watch as selectedWatchId and writes the brand and name on the button. Both
 * go through Answer, which passes the body to read and turns a JSON error or a failed request into
 * a server-error toast. The answers may come in either order, and neither waits for the other.
 */
package goko.ws2;

import android.widget.Toast;

import goko.general.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * WatchCountActivity's server calls: load fills the list with the watches and how many users own
 * each (getWatchStats) and names the user's own watch on the button (getWatch); refresh does the
 * same again (the first start calls both: each answer replaces the list).
 */
public class WatchCountLoader {
    private WatchCountActivity activity;

    public WatchCountLoader(WatchCountActivity activity) {
        this.activity = activity;
    }

    /**
     * Later loads use the given screen, while answers already pending keep the screen captured
     * when their load began.
     */
    public void setActivity(WatchCountActivity activity) {
        this.activity = activity;
    }

    public void refresh() {
        load();
    }

    public void load() {
        // Captured so both answers write to this screen even if setActivity changes the field
        // before they arrive.
        final WatchCountActivity screen = activity;
        RestClient.create(screen).getWatchStats(screen.userId, new Answer(screen) {
            @Override
            void read(String body) throws JSONException {
                WatchInfo.readAll(new JSONObject(body).getJSONArray("watches"), screen.watches);
                screen.adapter.notifyDataSetChanged();
            }
        });
        RestClient.create(screen).getWatch(screen.userId, new Answer(screen) {
            @Override
            void read(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                // With an id of 0 the button keeps its text; getInt throws if the key is missing,
                // and Answer reports that as a server error.
                if (json.getInt("id_watch") != 0) {
                    screen.selectedWatchId = json.getInt("id_watch");
                    screen.watchButton.setText(json.getString("brand") + " " + json.getString("name"));
                }
            }
        });
    }

    /**
     * Keeps its own screen so the toast appears on the screen that made the request.
     */
    private abstract class Answer implements Callback<String> {
        private final WatchCountActivity screen;

        Answer(WatchCountActivity screen) {
            this.screen = screen;
        }

        abstract void read(String body) throws JSONException;

        @Override
        public void success(String body, Response response) {
            try {
                read(body);
            } catch (JSONException e) {
                // Same toast as for a failed request, so a bad answer and no answer look alike to
                // the user.
                Toast.makeText(screen, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Toast.makeText(screen, R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
