/*
 * Builds one search request from SearchActivity's boxes, radio group, switch, rating bar and text,
 * and fetches the page given by pageNumber. Results are appended to the screen's items, after
 * which pageNumber, endReached and firstPagePending are updated and the views are switched. The
 * search button is enabled again both on success and on failure.
 */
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
    /**
     * The page size also sets the offset, so changing it moves every later page's position.
     */
    static final int PAGE_SIZE = 20;
    private final SearchActivity activity;

    public SearchLoader(SearchActivity activity) {
        this.activity = activity;
    }

    public void load() {
        final SearchActivity screen = activity;
        // Both boxes or neither mean all: type 0 for apps and games, price 2 for free and paid.
        String type = screen.appsBox.isChecked() == screen.gamesBox.isChecked() ? "0" : screen.appsBox.isChecked() ? "1" : "2";
        // Both price boxes or neither send 2; only free sends 0, only paid sends 1.
        String free = screen.freeBox.isChecked() == screen.chargeBox.isChecked() ? "2" : screen.freeBox.isChecked() ? "0" : "1";
        // The position of the checked radio button among the group's children; with none checked
        // this is -1.
        int checked = screen.optionsGroup.indexOfChild(screen.findViewById(screen.optionsGroup.getCheckedRadioButtonId()));
        // Without a checked option the previous sortOrder stays.
        if (checked >= 0) screen.sortOrder = String.valueOf(checked);
        // The watchface switch sends special mode 2, otherwise 0.
        int special = screen.watchfaceSwitch.isChecked() ? 2 : 0;
        RestClient.create(screen).listAppsSearch(screen.deviceId, type, special, free, String.valueOf(screen.ratingBar.getRating()),
                screen.sortOrder, "0", true, screen.searchText.getText().toString(), String.valueOf(screen.userId),
                screen.pageNumber * PAGE_SIZE + "," + PAGE_SIZE, String.valueOf(Locale.getDefault()), new Callback<String>() {
                    @Override
                    public void success(String body, Response response) {
                        try {
                            JSONArray apps = new JSONObject(body).getJSONArray("apps");
                            for (int i = 0; i < apps.length(); i++) {
                                screen.items.add(new AppInfo(apps.getJSONObject(i)));
                            }
                            screen.pageNumber++;
                            // A page of 12 is under 20 and ends the paging.
                            screen.endReached = apps.length() < PAGE_SIZE;
                            // The scroll listener pages on only once a search has shown a page.
                            screen.firstPagePending = false;
                            screen.adapter.notifyDataSetChanged();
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
        SearchActivity screen = activity;
        // Clears loadingMore so that the scroll listener can ask for the next page.
        screen.loadingMore = false;
        screen.searchButton.setEnabled(true);
        // No items at all after a successful load shows the no-results message across the screen.
        if (screen.items.isEmpty()) {
            screen.fullProgress.setVisibility(View.GONE);
            screen.fullMessage.setText(R.string.no_results);
            screen.fullMessage.setVisibility(View.VISIBLE);
            return;
        }
        screen.progressLayout.setVisibility(View.GONE);
        screen.loadLayout.setVisibility(View.GONE);
        screen.appsLayout.setVisibility(View.VISIBLE);
        screen.appList.setVisibility(View.VISIBLE);
    }

    /**
     * A failed call: the message with retry under the list (loadingMore stays set until then), or
     * over the whole screen when it is empty.
     */
    private void showMessage() {
        SearchActivity screen = activity;
        screen.searchButton.setEnabled(true);
        if (screen.items.isEmpty()) {
            // Cleared only in this case; with rows shown it stays set until retry.
            screen.loadingMore = false;
            screen.fullProgress.setVisibility(View.GONE);
            screen.fullMessage.setText(R.string.server_error);
            screen.fullMessage.setVisibility(View.VISIBLE);
        } else {
            screen.bottomProgress.setVisibility(View.GONE);
            screen.bottomMessageButton.setVisibility(View.VISIBLE);
        }
    }
}
