/*
 * Runs StartActivity's two server calls. start sends the device and app details; on a valid answer
 * it stores the returned id_user in the default preferences, then either offers the update when
 * the server's version_code is higher or opens MainActivity and finishes the start screen. proceed
 * reads that stored user id, so it needs a successful start beforehand to send anything but 0. The
 * screen's updateAction tells its button which case it shows: 0 for the update offer, 1 for retry
 * after an error.
 */
package goko.general;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import goko.ws2.MainActivity;
import goko.ws2.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The start screen's server calls: start() registers the device and opens the main screen, or
 * offers the update when the server knows a newer version; proceed() sends the scanned wear apps.
 */
public class StartLoader {
    private final StartActivity activity;

    public StartLoader(StartActivity activity) {
        this.activity = activity;
    }

    public void start() {
        final StartActivity screen = activity;
        // Falls back to 0 when no display size has been saved.
        int display = PreferenceManager.getDefaultSharedPreferences(screen).getInt("size_v1", 0);
        RestClient.create(screen).startApp(screen.densityName, screen.deviceName, String.valueOf(screen.versionCode),
                String.valueOf(screen.sdkVersion), screen.androidId, screen.locale, screen.hourOffset, screen.deviceId,
                screen.registrationId, display, String.valueOf(screen.lastAppId), new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        try {
                            JSONObject json = new JSONObject(body);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(screen).edit();
                            // Stored before the version check, so it is kept even when the update
                            // offer is shown.
                            editor.putInt("id_user", json.getInt("id_user"));
                            editor.apply();
                            // Set on the screen in both branches, including when the update offer
                            // is shown instead.
                            screen.playIntent = new Intent(screen, MainActivity.class);
                            // Only a strictly higher server version offers the update; an equal
                            // one goes straight on.
                            if (json.getInt("version_code") > screen.versionCode) {
                                showUpdate();
                            } else {
                                screen.startActivity(screen.playIntent);
                                // The start screen finishes so that back from the main screen does
                                // not return to it.
                                screen.finish();
                            }
                        } catch (JSONException e) {
                            showError();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(screen.logTag, "startApp failed: " + error);
                        showError();
                    }
                });
    }

    /** Sends the installed wear apps that the scan found. */
    public void proceed() {
        // 0 when start has not yet stored a user id.
        int userId = PreferenceManager.getDefaultSharedPreferences(activity).getInt("id_user", 0);
        RestClient.create(activity).sendApps(String.valueOf(userId), activity.scanResult, activity.deviceId,
                new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        // The answer is only logged; nothing on the screen depends on it.
                        Log.d(activity.logTag, "sendApps: " + body);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(activity.logTag, "sendApps failed: " + error);
                    }
                });
    }

    private void showUpdate() {
        // 0 marks the button as the update action, unlike 1 in showError.
        activity.updateAction = 0;
        activity.progressBar.setVisibility(View.GONE);
        activity.infoText.setVisibility(View.VISIBLE);
        activity.infoText.setText(R.string.update_info);
        activity.updateButton.setVisibility(View.VISIBLE);
        activity.updateButton.setText(R.string.update);
        activity.ignoreButton.setVisibility(View.VISIBLE);
    }

    /** The server did not answer: the update button restarts the screen, as when offline. */
    private void showError() {
        // 1 marks the button as retry; the ignore button is not shown in this case.
        activity.updateAction = 1;
        activity.progressBar.setVisibility(View.GONE);
        activity.infoText.setVisibility(View.VISIBLE);
        activity.infoText.setText(R.string.server_error);
        activity.updateButton.setVisibility(View.VISIBLE);
        activity.updateButton.setText("RETRY");
    }
}
