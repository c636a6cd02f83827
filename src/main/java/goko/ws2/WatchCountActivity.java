/*
 * Shows a list of watches that WatchCountLoader fills, and lets the user open one or go to the
 * watch-selection screen. onCreate reads the stored user id and the device id, then binds the list
 * to a WatchCountAdapter. When online it starts the first load; without a connection it finishes
 * at once. onStart calls loader.refresh, so a refresh follows the first load and runs again each
 * time the screen comes back to the foreground. Rows lead to DeviceActivity, and the button leads
 * to SelectWatchActivity with the current watch and user ids.
 */
package goko.ws2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import goko.general.NetworkChecker;
import goko.general.c.DeviceIdProvider;

public class WatchCountActivity extends AppCompatActivity {


    Context context = this;
    private String appID;
    WatchCountLoader loader = new WatchCountLoader(this);
    String userToken;
    int userId;
    private Locale locale;

    private ListView watchList;
    ArrayList<WatchInfo> watches;
    WatchCountAdapter adapter;
    private Toolbar toolbar;


    Button watchButton;
    /**
     * Starts at -1, which is the same default SelectWatchActivity uses when no watch id is passed.
     */
    int selectedWatchId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_count);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
        }
        // The up arrow is enabled only above API level 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read from the default shared preferences, giving 0 when nothing is stored. The button
        // forwards it to SelectWatchActivity.
        userId = PreferenceManager.getDefaultSharedPreferences(context).getInt("id_user", 0);
        locale = Locale.getDefault();
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        userToken = deviceIdProvider.getDeviceId();
        appID = context.getResources().getString(R.string.ID_APP);


        watchButton = (Button) findViewById(R.id.b_watch);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toIntent = new Intent(context, SelectWatchActivity.class);
                toIntent.putExtra("id_watch",selectedWatchId);
                toIntent.putExtra("id_user", userId);
                startActivity(toIntent);
                // onStop is called directly after the new screen is started.
                onStop();
            }
        });

        watchList = (ListView) findViewById(R.id.lV_watches);
        watches = new ArrayList<>();
        adapter = new WatchCountAdapter(context,
                R.layout.list_item_app_small,
                watches);
        watchList.setAdapter(adapter);

        NetworkChecker checker = new NetworkChecker(getApplicationContext());
        Boolean connected = checker.isConnected();
        if (connected) {
            loader.setActivity(this);
            loader.load();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Because finish is called inside onCreate, onStart does not run, so loader.refresh is
            // skipped.
            this.finish();
        }

        watchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                WatchInfo watchInfo = watches.get(position);
                int watchId = watchInfo.getId();
                // Rows with id 0 are ignored. Any other id opens the device screen with that row's
                // id, name, brand and shape.
                if(watchId!=0) {
                    Intent toIntent = new Intent(context, DeviceActivity.class);
                    toIntent.putExtra("id_watch", watchId);
                    toIntent.putExtra("name", watchInfo.getName());
                    toIntent.putExtra("brand", watchInfo.getBrand());
                    toIntent.putExtra("shape", watchInfo.getShape());
                    startActivity(toIntent);
                    onStop();
                }
            }
        });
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
                // Up navigation works the same way as in SelectWatchActivity: back to MainActivity
                // with the task cleared.
                Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including straight after the load started
        // in onCreate.
        loader.refresh();

    }
}
