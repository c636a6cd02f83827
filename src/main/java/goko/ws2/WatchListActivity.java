/*
 * Lists watches that WatchListLoader fills. Tapping a row opens the device screen, and the compare
 * action opens a compare screen for two selected rows. The constructor creates the loader and sets
 * the context, so both exist before onCreate builds the views, wires the list and calls
 * loadWatches. The options menu is kept in a field so that setCompareVisible can show or hide the
 * compare action later. The floating button opens WatchCountActivity.
 */
package goko.ws2;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import goko.general.NetworkChecker;
import goko.general.c.DeviceIdProvider;

public class WatchListActivity extends AppCompatActivity {

    Context context;
    private String appID;
    String userToken;
    private WatchListLoader loader;
    private Menu menu;

    private String countryCode;
    RelativeLayout watchesLayout;
    private ListView watchList;
    private Toolbar toolbar;

    private FloatingActionButton addButton;

    ArrayList<WatchInfo> watches;
    WatchAdapter adapter;

    private LinearLayout loadLayout;
    LinearLayout progressLayout;

    WatchInfo selectedWatch;
    TextView messageView;
    ProgressBar fullProgress;
    private ProgressBar bottomProgress;

    int itemCount;

    JSONObject watchJson = new JSONObject();

    JSONArray watchArray;

    /**
     * Runs before onCreate. The loader receives this activity here, and context refers to the
     * activity itself.
     */
    public WatchListActivity() {
        loader = new WatchListLoader(this);
        context = this;

    }

    /**
     * While loading, the progress layout and its full-screen spinner are shown, and the watch
     * layout and message are hidden. With no connection, a toast is shown and the activity
     * finishes rather than showing an error panel.
     */
    public void loadWatches() {
        NetworkChecker checker = new NetworkChecker(getApplicationContext());
        Boolean connected = checker.isConnected();
        if (connected) {
            progressLayout.setVisibility(View.VISIBLE);
            watchesLayout.setVisibility(View.GONE);
            fullProgress.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            loader.load();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Relies on menu having been stored by onCreateOptionsMenu; before that call the field is
     * null.
     */
    public void setCompareVisible(boolean visible) {
        menu.findItem(R.id.action_compare).setVisible(visible);
    }

    public void fabClicked(View v){
        Intent watchCountIntent = new Intent(context, WatchCountActivity.class);
        startActivity(watchCountIntent);
        onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        userToken = deviceIdProvider.getDeviceId();
        appID = context.getResources().getString(R.string.ID_APP);
        // This is the country part of the configured locale, for example "US" for en_US.
        countryCode = context.getResources().getConfiguration().locale.getCountry();

        progressLayout = (LinearLayout) findViewById(R.id.lL_progress);
        loadLayout = (LinearLayout) findViewById(R.id.lL_load);
        watchesLayout = (RelativeLayout) findViewById(R.id.rL_watches);
        messageView = (TextView) findViewById(R.id.tV_message_full);
        fullProgress = (ProgressBar) findViewById(R.id.progress_full);
        bottomProgress = (ProgressBar) findViewById(R.id.progress_bottom);

        watchList = (ListView) findViewById(R.id.lV_watches);
        watches = new ArrayList<>();
        adapter = new WatchAdapter(watchList,
                context,
                R.layout.two_lines_item,
                watches,0);
        watchList.setAdapter(adapter);

        // Opens DeviceActivity with the tapped watch's id, name, brand and shape, and keeps that
        // row in selectedWatch.
        watchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toIntent = new Intent(context, DeviceActivity.class);
                selectedWatch = watches.get(position);
                toIntent.putExtra("id_watch", selectedWatch.getId());
                toIntent.putExtra("name", selectedWatch.getName());
                toIntent.putExtra("brand", selectedWatch.getBrand());
                toIntent.putExtra("shape", selectedWatch.getShape());
                startActivity(toIntent);
                onStop();

            }
        });

        loadWatches();

        addButton = (FloatingActionButton) findViewById(R.id.fab);
        // colorBG is a resource id. ContextCompat.getColor turns it into a colour value, and that
        // value becomes a single-state tint list for the button.
        int colorBG = R.color.materialLightBlue900;
        int tintColor = ContextCompat.getColor(this, colorBG);

        addButton.setBackgroundTintList(ColorStateList.valueOf(tintColor));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.watchlist, menu);
        // Kept so that setCompareVisible can change the compare item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the other watch screens, up here only closes this activity.
                this.finish();
                break;



            case R.id.action_compare:
                // Uses only the first two positions the adapter reports as selected, so the list
                // must contain at least two. Example: positions [3, 0] send row 3 as watch1 and
                // row 0 as watch2.
                ArrayList<Integer> list = adapter.getSelectedPositions();
                int index1 = list.get(0);
                int index2 = list.get(1);
                Intent compareIntent = new Intent(context, DeviceCompareActivity.class);
                selectedWatch = watches.get(index1);
                compareIntent.putExtra("id_watch1", selectedWatch.getId());
                compareIntent.putExtra("name1", selectedWatch.getName());
                compareIntent.putExtra("brand1", selectedWatch.getBrand());
                compareIntent.putExtra("shape1", selectedWatch.getShape());

                // selectedWatch is reused, so from here on it holds the second watch.
                selectedWatch = watches.get(index2);
                compareIntent.putExtra("id_watch2", selectedWatch.getId());
                compareIntent.putExtra("name2", selectedWatch.getName());
                compareIntent.putExtra("brand2", selectedWatch.getBrand());
                compareIntent.putExtra("shape2", selectedWatch.getShape());
                startActivity(compareIntent);
                onStop();
                break;
        }
        return true;
    }
}
