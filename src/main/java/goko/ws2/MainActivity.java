/*
 * Builds the main screen from three parts: a toolbar whose toggle opens and closes the drawer, a
 * drawer list of the R.array.drawer_array texts whose taps go through entryIntent, and a news list
 * filled by loadNews. The news JSON array and newsTitles run in parallel, index for index, so a
 * tapped title's position picks its news object, whose fields travel to Activity_news as extras.
 * loadNews sends the locale and a device id, and each good answer replaces both lists.
 */
package goko.ws2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import goko.general.Activity_billing;
import goko.general.Activity_news;
import goko.general.FeedbackActivity;
import goko.general.ListAppsActivity;
import goko.general.ListDevsActivity;
import goko.general.RestClient;
import goko.general.SearchActivity;
import goko.general.SuggestActivity;
import goko.general.c.DeviceIdProvider;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The hub: the drawer lists R.array.drawer_array, each entry opening its screen, and the page shows
 * the store's news, each opening Activity_news.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, used wherever a Context is needed, including inside the anonymous
     * listeners, where this would mean the listener.
     */
    Context context = this;
    DrawerLayout drawerLayout;
    ListView drawerList, newsList;
    String[] drawerItems;
    /**
     * Backs newsAdapter, and its entries must sit at the same positions as those of news, since a
     * tap reads news by the list position.
     */
    ArrayList<String> newsTitles = new ArrayList<>();
    /**
     * Starts empty and is replaced whole, not appended to, by each successful load.
     */
    JSONArray news = new JSONArray();
    ArrayAdapter<String> newsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();

        drawerItems = getResources().getStringArray(R.array.drawer_array);
        drawerList = (ListView) findViewById(R.id.lV_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, drawerItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes first, whether or not the entry has a screen.
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = entryIntent(position);
                // Positions above 13 get null and open nothing.
                if (intent != null) startActivity(intent);
            }
        });

        newsList = (ListView) findViewById(R.id.lV_news);
        newsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, newsTitles);
        newsList.setAdapter(newsAdapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes news directly, which relies on newsTitles having been built
                // from the same array in the same order.
                JSONObject entry = news.optJSONObject(position);
                Intent intent = new Intent(context, Activity_news.class);
                // The opt getters give 0 or an empty string for a missing key instead of throwing.
                intent.putExtra("id_news", entry.optInt("id_news"));
                intent.putExtra("name_news", entry.optString("name_news"));
                intent.putExtra("source_news", entry.optString("source_news"));
                intent.putExtra("url_download", entry.optString("url_download"));
                startActivity(intent);
            }
        });
        loadNews();
    }

    /** The screen of drawer entry position; the entries' order is that of R.array.drawer_array. */
    Intent entryIntent(int position) {
        // Example: position 2 gives listIntent(3, 2), the app list of type 3 titled with the third
        // drawer text; positions 8 and 9 give types 9 and 10.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return listIntent(position + 1, position);
            case 5:
                return new Intent(context, SuggestActivity.class);
            case 6:
                return new Intent(context, SearchActivity.class);
            case 7:
                return new Intent(context, ListDevsActivity.class);
            case 8:
                return listIntent(9, position);
            case 9:
                return listIntent(10, position);
            case 10:
                return new Intent(context, WatchListActivity.class);
            case 11:
                return new Intent(context, PieChartActivity.class);
            case 12:
                return new Intent(context, FeedbackActivity.class);
            case 13:
                return new Intent(context, Activity_billing.class);
        }
        return null;
    }

    /** The app list of the type, titled with the entry's text. */
    private Intent listIntent(int type, int position) {
        // drawerItems[position] needs onCreate to have loaded the array first.
        return new Intent(context, ListAppsActivity.class).putExtra("type", type).putExtra("name_category", drawerItems[position]);
    }

    void loadNews() {
        String deviceId = new DeviceIdProvider(context).getDeviceId();
        RestClient.create(context).loadNews(String.valueOf(Locale.getDefault()), deviceId, new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                try {
                    // getJSONArray throws if the answer lacks "news", and the old news and titles
                    // are then left as they were.
                    news = new JSONObject(body).getJSONArray("news");
                    // Titles are rebuilt from scratch so they line up with the new news array,
                    // index for index.
                    newsTitles.clear();
                    for (int i = 0; i < news.length(); i++) {
                        newsTitles.add(news.getJSONObject(i).getString("name_news"));
                    }
                    newsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // An answer that isn't the expected JSON is reported as a server error, while
                    // a failed request is reported as no internet.
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu show.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
