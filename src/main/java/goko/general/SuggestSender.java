/*
 * Submits the screen's urlInput to the server through RestClient's addApp, along with the user id,
 * the shared device id and the locale, then reports back on that same screen. The callback turns
 * the send button back on whether the call succeeds or fails. A reply that carries an "app" object
 * adds that app to the screen's apps, refreshes the adapter and makes the list visible. The toast
 * then says whether the app was already known or the suggestion was sent.
 */
package goko.general;

import android.view.View;
import android.widget.Toast;

import goko.general.c.AppInfo;
import goko.ws2.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends SuggestActivity's app package to the store; the answer's app, when the store has it, shows
 * in the screen's list.
 */
public class SuggestSender {
    private final SuggestActivity activity;

    public SuggestSender(SuggestActivity activity) {
        this.activity = activity;
    }

    public void send() {
        final SuggestActivity screen = activity;
        RestClient.create(screen).addApp(screen.urlInput, String.valueOf(screen.userId), SuggestActivity.deviceId, screen.locale,
                new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        // The button is turned on again before parsing, so a reply that cannot be
                        // parsed still leaves it usable.
                        screen.sendButton.setEnabled(true);
                        try {
                            // optJSONObject gives null when "app" is absent or is not an object,
                            // which is the plain "sent" case; only a body that is not a JSON
                            // object reaches the catch.
                            JSONObject app = new JSONObject(body).optJSONObject("app");
                            if (app != null) {
                                screen.apps.add(new AppInfo(app));
                                screen.adapter.notifyDataSetChanged();
                                screen.appListView.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(screen, app != null ? R.string.suggestion_known : R.string.suggestion_sent, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(screen, R.string.server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        screen.sendButton.setEnabled(true);
                        Toast.makeText(screen, R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
