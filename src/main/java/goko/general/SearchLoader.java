package goko.general;

import android.view.View;

import goko.general.c.AppInfo;
import goko.ws2.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the next page of SearchActivity's results with the search text and options it shows.
 */
public class SearchLoader {
    static final int PAGE_SIZE = 20;
    private final SearchActivity activity;

    public SearchLoader(SearchActivity activity) {
        this.activity = activity;
    }

    public void load() {
        final SearchActivity a = activity;
        // Both boxes or neither mean all: type 0 for apps and games, price 2 for free and paid.
        String type = a.appsBox.isChecked() == a.gamesBox.isChecked() ? "0" : a.appsBox.isChecked() ? "1" : "2";
        String free = a.freeBox.isChecked() == a.chargeBox.isChecked() ? "2" : a.freeBox.isChecked() ? "0" : "1";
        int checked = a.optionsGroup.indexOfChild(a.findViewById(a.optionsGroup.getCheckedRadioButtonId()));
        if (checked >= 0) a.sortOrder = String.valueOf(checked);
        int special = a.watchfaceSwitch.isChecked() ? 2 : 0;
        RestClient.create(a).listAppsSearch(a.deviceId, type, special, free, String.valueOf(a.ratingBar.getRating()),
                a.sortOrder, "0", true, a.searchText.getText().toString(), String.valueOf(a.userId),
                a.pageNumber * PAGE_SIZE + "," + PAGE_SIZE, String.valueOf(Locale.getDefault()), new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        try {
                            JSONArray apps = new JSONObject(body).getJSONArray("apps");
                            for (int i = 0; i < apps.length(); i++) {
                                a.items.add(new AppInfo(apps.getJSONObject(i)));
                            }
                            a.pageNumber++;
                            a.endReached = apps.length() < PAGE_SIZE;
                            // The scroll listener pages on only once a search has shown a page.
                            a.firstPagePending = false;
                            a.adapter.notifyDataSetChanged();
                            showResults();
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

    private void showResults() {
        SearchActivity a = activity;
        a.loadingMore = false;
        a.searchButton.setEnabled(true);
        if (a.items.isEmpty()) {
            a.fullProgress.setVisibility(View.GONE);
            a.fullMessage.setText(R.string.no_results);
            a.fullMessage.setVisibility(View.VISIBLE);
            return;
        }
        a.progressLayout.setVisibility(View.GONE);
        a.loadLayout.setVisibility(View.GONE);
        a.appsLayout.setVisibility(View.VISIBLE);
        a.appList.setVisibility(View.VISIBLE);
    }

    /**
     * A failed call: the message with retry under the list (loadingMore stays set until then), or
     * over the whole screen when it is empty.
     */
    private void showMessage() {
        SearchActivity a = activity;
        a.searchButton.setEnabled(true);
        if (a.items.isEmpty()) {
            a.loadingMore = false;
            a.fullProgress.setVisibility(View.GONE);
            a.fullMessage.setText(R.string.server_error);
            a.fullMessage.setVisibility(View.VISIBLE);
        } else {
            a.bottomProgress.setVisibility(View.GONE);
            a.bottomMessageButton.setVisibility(View.VISIBLE);
        }
    }
}
