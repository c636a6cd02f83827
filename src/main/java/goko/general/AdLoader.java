/*
 * Fetches one page of the app list for ListAppsActivity, sending every filter the screen holds,
 * and appends the parsed apps to the screen's apps list. Each loaded page advances pageOffset and
 * recomputes endReached, then moves the screen from its progress views to the list or to the
 * no-results message. A failed call and an answer that is not the expected JSON both end in
 * showError, which shows a toast and the retry message under the list. The screen's loading flags
 * are cleared here, so the activity must not start another load while they are set.
 */
package goko.general;

import android.view.View;
import android.widget.Toast;

import goko.general.c.AppInfo;
import goko.ws2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the next page of the app list screen (listApps) with the screen's filters and appends it;
 * a page shorter than PAGE_SIZE is the last one.
 */
public class AdLoader {
    static final int PAGE_SIZE = 5;
    /**
     * Replaceable through attach; load reads it once per call, while showError reads it when the
     * error arrives.
     */
    private ListAppsActivity activity;

    public AdLoader(ListAppsActivity activity) {
        this.activity = activity;
    }

    /**
     * Points later calls at a new instance of the screen; a call already in flight still updates
     * the screen it captured.
     */
    public void attach(ListAppsActivity activity) {
        this.activity = activity;
    }

    public void load() {
        // Captured once so that every success step of this call updates the same screen.
        final ListAppsActivity screen = activity;
        // The server's range is "offset,count"; with pageOffset 10 this sends "10,5".
        String limit = screen.pageOffset + "," + PAGE_SIZE;
        RestClient.create(screen).listApps(screen.deviceId, String.valueOf(screen.listType), screen.specialMode, String.valueOf(screen.categoryId),
                screen.devId, screen.priceSelection, String.valueOf(screen.minRating), screen.ratingFilter,
                String.valueOf(ListAppsActivity.sortOption), String.valueOf(ListAppsActivity.sortDirection),
                String.valueOf(screen.lastAppId), String.valueOf(screen.userId), limit, ListAppsActivity.locale, new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        try {
                            JSONArray page = new JSONObject(body).getJSONArray("apps");
                            for (int i = 0; i < page.length(); i++) {
                                screen.apps.add(new AppInfo(page.getJSONObject(i)));
                            }
                            // A page of 3 moves the offset from 10 to 13 and, being under 5, marks
                            // the end.
                            screen.pageOffset += page.length();
                            screen.endReached = page.length() < PAGE_SIZE;
                            screen.adapter.notifyDataSetChanged();
                            screen.loading = false;
                            screen.loadLayout.setVisibility(View.GONE);
                            // Only a button hidden as INVISIBLE is shown again; one set to GONE
                            // stays gone.
                            if (screen.floatingButton.getVisibility() == View.INVISIBLE) screen.floatingButton.setVisibility(View.VISIBLE);
                            // Still empty after appending means the very first page came back
                            // empty.
                            if (screen.apps.isEmpty()) {
                                screen.progressFull.setVisibility(View.GONE);
                                screen.messageFull.setVisibility(View.VISIBLE);
                                screen.messageFull.setText(R.string.no_results);
                            } else {
                                screen.progressLayout.setVisibility(View.GONE);
                                screen.appsLayout.setVisibility(View.VISIBLE);
                            }
                            screen.loadingInProgress = false;
                        } catch (JSONException e) {
                            // An unparsable answer is reported as a server error, not a lost
                            // connection.
                            showError(R.string.server_error);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showError(R.string.no_internet);
                    }
                });
    }

    /** The page did not come: the message with the retry button (loadingInProgress stays set until then). */
    private void showError(int message) {
        ListAppsActivity screen = activity;
        Toast.makeText(screen, message, Toast.LENGTH_SHORT).show();
        screen.loading = false;
        screen.progressBottom.setVisibility(View.GONE);
        screen.messageBottom.setVisibility(View.VISIBLE);
        screen.messageBottom.setText("RETRY");
        screen.loadLayout.setVisibility(View.VISIBLE);
        screen.appsLayout.setVisibility(View.VISIBLE);
        // With rows already loaded they stay visible; only an empty list gets the full-screen
        // message.
        if (screen.apps.isEmpty()) {
            screen.progressFull.setVisibility(View.GONE);
            screen.messageFull.setVisibility(View.VISIBLE);
            screen.messageFull.setText(message);
        }
    }
}
