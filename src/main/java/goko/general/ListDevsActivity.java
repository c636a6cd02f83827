/*
 * Shows a list of developer entries loaded through DevLoader, starting the load only when
 * NetworkChecker reports a connection and closing the screen otherwise. The adapter is bound to
 * devItems, so entries added to that list are what the ListView displays, and tapping one opens
 * ListAppsActivity for that developer. The Up button returns to MainActivity as the root of a
 * fresh task.
 */
package goko.general;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import goko.general.adapter.DevAdapter;
import goko.general.c.DeviceIdProvider;
import goko.general.data.DevItem;
import goko.ws2.MainActivity;
import goko.ws2.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListDevsActivity extends ActionBarActivity{
    ProgressBar progressBar;
    TextView devInfoView,messageView;
    ListView devList;
    ArrayList<DevItem> devItems;
    DevAdapter devAdapter;
    JSONArray devices;
    String appId;
    LinearLayout progressLayout;
    Context context=this;
    String deviceId,locale;
    JSONObject devInfo=new JSONObject();
    int selectedPosition;
    private Toolbar toolbar;
    /**
     * Created with this activity when the object is constructed, before onCreate has found any
     * views.
     */
    private DevLoader devLoader=new DevLoader(this);
    /**
     * Puts the screen in its loading state, with the progress bar shown and the list and message
     * hidden, before starting the load. Without a connection it shows a toast and finishes the
     * activity instead.
     */
    public void loadDevs() {

        Boolean checkInternet = new                NetworkChecker(getApplicationContext()).isConnected();
        if(checkInternet) {
            progressLayout.setVisibility(View.VISIBLE);
            devList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            devLoader.load();
        }
        else  {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            finish();}
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_devs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the layout has a toolbar, it gets a back icon and becomes the support action bar.
        if(toolbar!=null){
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("TOP DEVS");
        deviceId = new DeviceIdProvider(context).getDeviceId();
        appId=context.getResources().getString(R.string.ID_APP);
        // String form of the default locale, for example en_US.
        locale=String.valueOf(Locale.getDefault());
        progressLayout = (LinearLayout) findViewById(R.id.lL_progress);
        messageView = (TextView) findViewById(R.id.tV_message_full);
        progressBar = (ProgressBar) findViewById(R.id.progress_full);
        devInfoView= (TextView) findViewById(R.id.tV_devInfo);
        devList = (ListView) findViewById(R.id.lV_devs);
        devItems=new ArrayList<DevItem>();
        devAdapter = new DevAdapter(context, R.layout.list_item_devs,devItems);
        devList.setAdapter(devAdapter);
        devList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // Opens the app list with type 11 and the tapped developer's id, passing the
                 // developer's name under name_category.
                 Intent i = new Intent(context, ListAppsActivity.class);
                 i.putExtra("name_category",devItems.get(position).getName());
                 i.putExtra("type",11);
                 i.putExtra("id_dev",devItems.get(position).getId());
                 startActivity(i);
                onStop();
            }
        });
        loadDevs();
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
                Intent in=new Intent(getApplicationContext(),MainActivity.class);
                // CLEAR_TASK together with NEW_TASK discards the task's activities and starts
                // MainActivity as the root of a new one; finish() then ends this screen. Every
                // item, handled or not, returns true.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
                break;
        }
        return true;
    }
}
