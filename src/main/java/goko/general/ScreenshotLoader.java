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
    private AppActivity_v3 activity;

    public ScreenshotLoader(AppActivity_v3 activity) {
        this.activity = activity;
    }

    public void attach(AppActivity_v3 activity) {
        this.activity = activity;
    }

    public void load() {
        final AppActivity_v3 a = activity;
        RestClient.create(a).getApp(a.appId, String.valueOf(a.locale), new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    show(new JSONObject(body).getJSONObject("app"));
                } catch (JSONException e) {
                    Toast.makeText(a, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
                a.progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(a, R.string.no_internet, Toast.LENGTH_SHORT).show();
                a.progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void show(JSONObject app) throws JSONException {
        AppActivity_v3 a = activity;
        a.description = app.getString("description");
        a.descriptionText.setText(a.description);
        a.changelogText.setText(app.getString("changelog"));
        a.changelogLayout.setVisibility(app.getString("changelog").isEmpty() ? View.GONE : View.VISIBLE);
        a.sizeText.setText(app.getString("size"));
        a.downloadsText.setText(String.format(Locale.US, "%,d+", app.getInt("downloads")));
        a.ratingText.setText(String.format(Locale.US, "%.1f", app.getDouble("rating")));
        a.ratingBar.setRating((float) app.getDouble("rating"));
        a.ratingUsersText.setText(String.format(Locale.US, "%,d", app.getInt("rating_count")));
        a.updateText.setText(app.getString("updated"));
        String promo = app.getString("promo");
        a.promoText.setVisibility(promo.isEmpty() ? View.GONE : View.VISIBLE);
        a.promoText.setText("PROMO " + promo + " US$");

        JSONArray shots = app.getJSONArray("screenshots");
        a.screenshotUrls = new ArrayList<>();
        a.thumbLayout.removeAllViews();
        int size = (int) AppActivity_v3.dpToPx(120, a);
        for (int i = 0; i < shots.length(); i++) {
            a.screenshotUrls.add(shots.getString(i));
            ImageView thumb = new ImageView(a);
            thumb.setPadding(a.padding, a.padding, a.padding, a.padding);
            a.thumbLayout.addView(thumb, new LinearLayout.LayoutParams(size, size));
            ImageLoader.getInstance().displayImage(shots.getString(i), thumb, a.displayOptions);
        }
    }
}
