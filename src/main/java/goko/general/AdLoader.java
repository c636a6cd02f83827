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
    private ListAppsActivity activity;

    public AdLoader(ListAppsActivity activity) {
        this.activity = activity;
    }

    public void attach(ListAppsActivity activity) {
        this.activity = activity;
    }

    public void load() {
        final ListAppsActivity a = activity;
        String limit = a.pageOffset + "," + PAGE_SIZE;
        RestClient.create(a).listApps(a.deviceId, String.valueOf(a.listType), a.specialMode, String.valueOf(a.categoryId),
                a.devId, a.priceSelection, String.valueOf(a.minRating), a.ratingFilter,
                String.valueOf(ListAppsActivity.sortOption), String.valueOf(ListAppsActivity.sortDirection),
                String.valueOf(a.lastAppId), String.valueOf(a.userId), limit, ListAppsActivity.locale, new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        try {
                            JSONArray page = new JSONObject(body).getJSONArray("apps");
                            for (int i = 0; i < page.length(); i++) {
                                a.apps.add(new AppInfo(page.getJSONObject(i)));
                            }
                            a.pageOffset += page.length();
                            a.endReached = page.length() < PAGE_SIZE;
                            a.adapter.notifyDataSetChanged();
                            a.loading = false;
                            a.loadLayout.setVisibility(View.GONE);
                            if (a.floatingButton.getVisibility() == View.INVISIBLE) a.floatingButton.setVisibility(View.VISIBLE);
                            if (a.apps.isEmpty()) {
                                a.progressFull.setVisibility(View.GONE);
                                a.messageFull.setVisibility(View.VISIBLE);
                                a.messageFull.setText(R.string.no_results);
                            } else {
                                a.progressLayout.setVisibility(View.GONE);
                                a.appsLayout.setVisibility(View.VISIBLE);
                            }
                            a.loadingInProgress = false;
                        } catch (JSONException e) {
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
        ListAppsActivity a = activity;
        Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
        a.loading = false;
        a.progressBottom.setVisibility(View.GONE);
        a.messageBottom.setVisibility(View.VISIBLE);
        a.messageBottom.setText("RETRY");
        a.loadLayout.setVisibility(View.VISIBLE);
        a.appsLayout.setVisibility(View.VISIBLE);
        if (a.apps.isEmpty()) {
            a.progressFull.setVisibility(View.GONE);
            a.messageFull.setVisibility(View.VISIBLE);
            a.messageFull.setText(message);
        }
    }
}
