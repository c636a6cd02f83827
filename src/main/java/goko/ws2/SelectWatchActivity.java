/*
 * Lets the user pick one watch from a loaded list and save it as their choice. onCreate reads the
 * user id and the current watch id from the starting intent, binds the list to a WatchAdapter and
 * calls loadWatches, which either hands loading to WatchSelectLoader or shows the error panel.
 * Tapping a row makes it the only selected WatchInfo. ok then compares that row's id with the
 * current watch id and either asks the loader to save the selection or just closes the screen.
 */
package goko.ws2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import goko.general.NetworkChecker;
import goko.general.c.DeviceIdProvider;

public class SelectWatchActivity extends ActionBarActivity {


    private String appID;
    /**
     * Built with this activity when the object is constructed. setActivity(this) is called again
     * before each load and save call.
     */
    private WatchSelectLoader loader = new WatchSelectLoader(this);
    String userToken;
    JSONObject watchJson;
    JSONArray watchArray;
    int pendingCount;
    ArrayList<WatchInfo> watches;
    Context context;

    private ListView watchList;
    WatchAdapter adapter;
    private Toolbar toolbar;

    LinearLayout progressLayout;
    LinearLayout errorLayout;
    LinearLayout dataLayout;

    int userId;
    int watchId;
    /**
     * Filled in by ok with the chosen row's id before saveSelection is called, so it is already
     * set when the loader runs.
     */
    int selectedId;

    /**
     * The progress panel is shown while the loader works, and the error panel is shown when there
     * is no connection. In both cases only one panel is visible, and dataLayout stays hidden here.
     */
    private void loadWatches() {
        NetworkChecker checker = new NetworkChecker(getApplicationContext());
        Boolean connected = checker.isConnected();
        if (connected) {
            progressLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            loader.setActivity(this);
            loader.load();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        }
    }

    public void cancel(View v) {
        finish();
    }

    /**
     * If no row is selected, the loop matches nothing and the screen stays open. Example: with a
     * current watch of 5, a selected row with id 7 calls saveSelection, while a selected row with
     * id 5 just finishes.
     */
    public void ok(View v) {
        for(int i = 0; i < watches.size(); i++) {
            if(watches.get(i).isSelected()) {
                selectedId = watches.get(i).getId();
                if (watchId != selectedId) {
                    loader.setActivity(this);
                    loader.saveSelection();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_watch);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        userToken = deviceIdProvider.getDeviceId();
        appID = context.getResources().getString(R.string.ID_APP);
        Intent intent = getIntent();
        // The user id defaults to 0 and the watch id to -1 when the extras are missing. With -1,
        // ok saves whichever row is chosen unless that row's id is also -1.
        userId = intent.getIntExtra("id_user",0);
        watchId = intent.getIntExtra("id_watch",-1);

        dataLayout = (LinearLayout) findViewById(R.id.lL_data);
        errorLayout = (LinearLayout) findViewById(R.id.lL_Error);
        progressLayout = (LinearLayout) findViewById(R.id.lL_Progress);

        watchList = (ListView) findViewById(R.id.lV_watches);
        watches = new ArrayList<>();
        adapter = new WatchAdapter(watchList,
                context,
                R.layout.two_lines_item,
                watches,1);
        watchList.setAdapter(adapter);

        // Every flag is cleared before the tapped row is set, so at most one WatchInfo is
        // selected, which ok depends on. notifyDataSetChanged then redraws the rows.
        watchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i = 0; i < watches.size(); i++) {
                    watches.get(i).setSelected(false);
                }
                watches.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });

        loadWatches();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes back to MainActivity. The clear-task flags drop the back
                // stack, so Back does not return to this screen.
                Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                finish();
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

}
