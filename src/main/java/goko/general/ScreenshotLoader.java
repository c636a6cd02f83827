/*
 * Requests one app by appId and locale and fills AppActivity_v3 with its description, changelog,
 * size, downloads, rating, last update, promo and screenshots. The screenshot URLs are kept on the
 * screen in screenshotUrls and shown as fixed-size thumbnails in thumbLayout. The progress layout
 * is hidden whether the call works, fails or brings malformed JSON; a failure leaves the screen's
 * fields as they were and shows a toast.
 */
package goko.general;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import goko.ws2.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads the detail screen's app from the store (getApp): description, changelog, facts, promo and
 * the screenshots, shown as thumbnails.
 */
public class ScreenshotLoader {
    /**
     * Replaceable through attach; show reads the current value, load captures it per call.
     */
    private AppActivity_v3 activity;

    public ScreenshotLoader(AppActivity_v3 activity) {
        this.activity = activity;
    }

    public void attach(AppActivity_v3 activity) {
        this.activity = activity;
    }

    public void load() {
        // Captured so that the toasts and progress views of this call belong to the same screen.
        final AppActivity_v3 screen = activity;
        RestClient.create(screen).getApp(screen.appId, String.valueOf(screen.locale), new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    // Any missing key below stops show part-way, so fields set before it keep the
                    // new values.
                    show(new JSONObject(body).getJSONObject("app"));
                } catch (JSONException e) {
                    Toast.makeText(screen, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
                // Hidden after a parse error as well, so the screen never stays on the spinner.
                screen.progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(screen, R.string.no_internet, Toast.LENGTH_SHORT).show();
                screen.progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void show(JSONObject app) throws JSONException {
        AppActivity_v3 screen = activity;
        screen.description = app.getString("description");
        screen.descriptionText.setText(screen.description);
        screen.changelogText.setText(app.getString("changelog"));
        // An empty changelog hides its whole section.
        screen.changelogLayout.setVisibility(app.getString("changelog").isEmpty() ? View.GONE : View.VISIBLE);
        screen.sizeText.setText(app.getString("size"));
        // With Locale.US grouping, 1234567 downloads shows as "1,234,567+".
        screen.downloadsText.setText(String.format(Locale.US, "%,d+", app.getInt("downloads")));
        // One decimal, so a rating of 4.3456 shows as "4.3".
        screen.ratingText.setText(String.format(Locale.US, "%.1f", app.getDouble("rating")));
        screen.ratingBar.setRating((float) app.getDouble("rating"));
        screen.ratingUsersText.setText(String.format(Locale.US, "%,d", app.getInt("rating_count")));
        screen.updateText.setText(app.getString("updated"));
        String promo = app.getString("promo");
        // An empty promo hides the text; the text is still set, with nothing between its words.
        screen.promoText.setVisibility(promo.isEmpty() ? View.GONE : View.VISIBLE);
        screen.promoText.setText("PROMO " + promo + " US$");

        JSONArray shots = app.getJSONArray("screenshots");
        // A new list, so screenshots of a previous load are not kept.
        screen.screenshotUrls = new ArrayList<>();
        // Old thumbnails are removed first, so a repeated load does not stack them.
        screen.thumbLayout.removeAllViews();
        // 120 dp converted to pixels for the current screen density, used for both width and
        // height.
        int size = (int) AppActivity_v3.dpToPx(120, screen);
        for (int i = 0; i < shots.length(); i++) {
            screen.screenshotUrls.add(shots.getString(i));
            ImageView thumb = new ImageView(screen);
            thumb.setPadding(screen.padding, screen.padding, screen.padding, screen.padding);
            screen.thumbLayout.addView(thumb, new LinearLayout.LayoutParams(size, size));
            // Loaded asynchronously with the screen's display options; the thumbnail stays empty
            // until then.
            ImageLoader.getInstance().displayImage(shots.getString(i), thumb, screen.displayOptions);
        }
    }
}
