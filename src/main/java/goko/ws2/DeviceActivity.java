/*
 * Shows one watch: the header comes straight from the launching intent's extras, and the facts
 * list is loaded from the server. onCreate sets up the toolbar with a back arrow, fills in the
 * name, brand and logo, and binds a SimpleAdapter to the shared facts list. Only then does it call
 * loadFacts, whose callback refills that list and notifies the adapter. The toolbar's home item
 * closes the screen.
 */
package goko.ws2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import goko.general.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One watch: extras id_watch, name, brand and shape (0 round, otherwise square logo), and the
 * watch's facts from the store (getWatchfacts).
 */
public class DeviceActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for the adapter, the REST client and the toasts.
     */
    Context context = this;
    /**
     * 0 when the intent has no id_watch extra; sent to the server as a decimal string.
     */
    int watchId;
    /**
     * The adapter's backing data, so loadFacts must change this same list in place; a new list
     * would not reach the adapter.
     */
    ArrayList<Map<String, String>> facts = new ArrayList<>();
    SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        watchId = intent.getIntExtra("id_watch", 0);
        setTitle(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tV_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tV_brand)).setText("by " + intent.getStringExtra("brand"));
        ((ImageView) findViewById(R.id.iV_logo)).setImageResource(
                intent.getIntExtra("shape", 0) == 0 ? R.drawable.watch_logo_round : R.drawable.watch_logo_square);

        // Each map's "name" goes to text1 and its "value" to text2 of the platform's two-line row.
        adapter = new SimpleAdapter(context, facts, android.R.layout.simple_list_item_2,
                new String[]{"name", "value"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.lV_facts)).setAdapter(adapter);
        loadFacts();
    }

    void loadFacts() {
        // The default locale is sent in its toString form, for example "en_US".
        RestClient.create(context).getWatchfacts(String.valueOf(watchId), String.valueOf(Locale.getDefault()), new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    JSONArray array = new JSONObject(body).getJSONArray("facts");
                    // Cleared only once the reply has parsed with a facts array, so a reply
                    // without one keeps the rows already shown.
                    facts.clear();
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, String> fact = new HashMap<>();
                        fact.put("name", array.getJSONObject(i).getString("name"));
                        fact.put("value", array.getJSONObject(i).getString("value"));
                        facts.add(fact);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow arrives as android.R.id.home because home-as-up is enabled; it finishes
        // the activity instead of opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
