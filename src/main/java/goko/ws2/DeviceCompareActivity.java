/*
 * Shows two watches side by side for comparison, taking each watch's id, name, brand and shape
 * from the launching intent. onCreate binds the views, builds each watch's image URL from its id,
 * sets placeholder images and titles, tints the texts from a palette, then calls loadContent.
 * loadContent checks connectivity and either starts the shared loader and two image tasks behind a
 * progress view, or shows an error view whose button retries. Tapping either device opens
 * DeviceActivity with that watch's data.
 */
package goko.ws2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import goko.general.ColorUtils;
import goko.general.NetworkChecker;
import goko.general.c.DeviceIdProvider;

public class DeviceCompareActivity extends ActionBarActivity {

    private Toolbar toolbar;
    private TextView title1;
    private TextView title2;
    private TextView creator1;
    private TextView creator2;

    /**
     * Created once with this activity, and bound to it again in loadContent before every load,
     * including retries.
     */
    private DeviceLoader loader = new DeviceLoader(this);
    LinearLayout progressLayout;
    LinearLayout errorLayout;
    private Button errorButton;

    /**
     * Starts empty in onCreate and is the same list the adapter displays.
     */
    ArrayList<DeviceInfo> devices;
    ListView listView;
    CompareAdapter adapter;

    int watchId1;
    int watchId2;
    private int shape1;
    private int shape2;
    private String brand1;
    private String brand2;
    private String name1;
    private String name2;
    JSONObject info;
    String deviceId;
    private int padding;
    private int margin;
    private LinearLayout device1Layout;
    private LinearLayout device2Layout;

    ImageView image1;
    ImageView image2;
    private String imageUrl1;
    private String imageUrl2;
    /**
     * Set to true only when loadBitmap got both a stream and a decoded bitmap; never reset to
     * false.
     */
    boolean bitmapLoaded = false;
    Context context = this;
    /**
     * Overwritten in onCreate before imageUrl1 and imageUrl2 are built from it.
     */
    private String baseUrl = "google.de";
    /**
     * Fetches the URL through openStream and decodes it at full size (inSampleSize 1). Returns
     * null when the request fails, the status is not 200, or decoding yields nothing.
     */
    Bitmap loadBitmap(String myKeyUrl)
    {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 1;

        Bitmap bitmap = null;
        InputStream s = null;


        try
        {
            s = this.openStream(myKeyUrl);
            bitmap = BitmapFactory.decodeStream(s, null, bmOptions);
            // The stream is closed and the flag set only when both the stream and the bitmap are
            // non-null.
            if (s != null && bitmap != null) {
                s.close();
                bitmapLoaded = true;
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Prefers the SIM's country and falls back to the network's country on non-CDMA phones,
     * accepting only two-letter codes. For example, a SIM value "DE" returns "de". Returns null
     * when neither source gives two letters.
     */
    public static String getCountryCode(Context context){
        try{

            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = tm.getSimCountryIso();
            if(countryCodeValue!=null && countryCodeValue.length()==2)
                return countryCodeValue.toLowerCase(Locale.US);
            // the network country is only used for non-CDMA phones
            if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){
                countryCodeValue = tm.getNetworkCountryIso();
                if(countryCodeValue!=null && countryCodeValue.length()==2)
                    return countryCodeValue.toLowerCase(Locale.US);
            }
        }catch (Exception e){}
        return null;
    }

    /**
     * Runs from onCreate and from the error button. With a connection it shows only the progress
     * view and starts the data load and both image downloads. Without one it shows a toast and
     * only the error view. The list stays hidden in both branches.
     */
    final void loadContent() {
        NetworkChecker checker = new NetworkChecker(context);
        if (checker.isConnected()) {
            progressLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loader.attach(this);
            loader.load();
            new WatchImageTask(this).execute(imageUrl1);
            new WatchImageTaskSecond(this).execute(imageUrl2);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the light vibrant swatch. If the palette has none, all texts and the toolbar title
     * keep their current colours.
     */
    private void applyPalette(Palette palette) {
        Palette.Swatch vibrantSwatch = palette.getLightVibrantSwatch();

        if (vibrantSwatch != null) {
            title1.setTextColor(vibrantSwatch.getTitleTextColor());
            creator1.setTextColor(vibrantSwatch.getTitleTextColor());
            title2.setTextColor(vibrantSwatch.getTitleTextColor());
            creator2.setTextColor(vibrantSwatch.getTitleTextColor());
            if (toolbar != null) {
                toolbar.setTitleTextColor(vibrantSwatch.getTitleTextColor());
            }
        }
    }

    /**
     * Sends a GET and returns the body stream only for status 200, otherwise null. Failures after
     * the connection is opened, including a cast error for a non-HTTP URL, are printed and give
     * null. A malformed URL still throws IOException to the caller.
     */
    private InputStream openStream(String url) throws IOException
    {
        URLConnection connection = new URL(url).openConnection();
        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return httpConnection.getInputStream();
            }
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    // builds the palette from a bitmap filled with the website colour
    private void generatePalette() {
        // A 20x20 bitmap filled with one colour, so the palette's swatches all come from that
        // single colour.
        Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 20; j++) {
                bmp.setPixel(j, i, getResources().getColor(R.color.wearwebsite));
            }
        }
        applyPalette(bmp != null ? Palette.generate(bmp) : null);
    }

    /**
     * Passes the first watch's data under the keys id_watch, name, brand and shape, without the
     * "1" suffix used by this activity's own intent.
     */
    public void device1(View view){
        Intent startDetailIntent = new Intent(context, DeviceActivity.class);
        startDetailIntent.putExtra("id_watch", watchId1);
        startDetailIntent.putExtra("name", name1);
        startDetailIntent.putExtra("brand", brand1);
        startDetailIntent.putExtra("shape", shape1);
        startActivity(startDetailIntent);
        onStop();
    }

    /**
     * Same as device1, but with the second watch's fields.
     */
    public void device2(View view){
        Intent startDetailIntent = new Intent(context, DeviceActivity.class);
        startDetailIntent.putExtra("id_watch", watchId2);
        startDetailIntent.putExtra("name", name2);
        startDetailIntent.putExtra("brand", brand2);
        startDetailIntent.putExtra("shape", shape2);
        startActivity(startDetailIntent);
        onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_compare);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStatusBarColor needs API 21, hence the version check. The colour is the
                // website colour passed through ColorUtils.adjust with 0.2.
                getWindow().setStatusBarColor(Color.parseColor(ColorUtils.adjust(getResources().getColor(R.color.wearwebsite), 0.2)));
            }
        }

        devices = new ArrayList<DeviceInfo>();
        listView = (ListView) findViewById(R.id.lV_compare);
        // The adapter receives the list itself, so later changes to devices are what the list view
        // shows.
        adapter = new CompareAdapter(listView, context, R.layout.list_item_compare, devices);
        listView.setAdapter(adapter);

        errorLayout = (LinearLayout) findViewById(R.id.lL_Error);
        progressLayout = (LinearLayout) findViewById(R.id.lL_Progress);
        errorButton = (Button) findViewById(R.id.b_Error);
        errorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadContent();
            }
        });

        // Converts 8dp and 16dp to pixels with truncation. At density 1.5 this gives padding 12
        // and margin 24.
        float density =  context.getResources().getDisplayMetrics().density;
        padding = (int)(8*density);
        margin = (int)(16*density);

        Intent intent = getIntent();
        brand1 = intent.getStringExtra("brand1");
        name1 = intent.getStringExtra("name1");
        // A missing id or shape extra becomes 0. A missing brand or name stays null, so the
        // creator label would read "by null".
        watchId1 = intent.getIntExtra("id_watch1", 0);
        shape1 = intent.getIntExtra("shape1", 0);
        brand2 = intent.getStringExtra("brand2");
        name2 = intent.getStringExtra("name2");
        watchId2 = intent.getIntExtra("id_watch2", 0);
        shape2 = intent.getIntExtra("shape2", 0);
        baseUrl = "http://watchinfo.example/appinfo/devices/";
        deviceId = new DeviceIdProvider(context).getDeviceId();
        // For watchId1 = 7 this gives the base URL followed by "watch_7.png".
        imageUrl1 = baseUrl+"watch_"+watchId1+".png";
        imageUrl2 = baseUrl+"watch_"+watchId2+".png";
        image1 = (ImageView) findViewById(R.id.imageView1);
        image2 = (ImageView) findViewById(R.id.imageView2);
        device1Layout = (LinearLayout) findViewById(R.id.lL_device1);
        device2Layout = (LinearLayout) findViewById(R.id.lL_device2);

        // A shape of 0 selects the round placeholder. Any other value selects the square one.
        if (shape1==0){
            image1.setImageResource(R.drawable.watch_logo_round);
        }else {
            image1.setImageResource(R.drawable.watch_logo_square);
        }if (shape2==0){
            image2.setImageResource(R.drawable.watch_logo_round);
        }else {
            image2.setImageResource(R.drawable.watch_logo_square);
        }

        title1 = (TextView) findViewById(R.id.title1);
        title2 = (TextView) findViewById(R.id.title2);
        title1.setText(name1);
        title2.setText(name2);

        creator1 = (TextView) findViewById(R.id.creator1);
        creator2 = (TextView) findViewById(R.id.creator2);
        creator1.setText("by "+brand1);
        creator2.setText("by "+brand2);

        // The palette is applied before loading starts, so the titles and toolbar are tinted even
        // when offline.
        generatePalette();
        loadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item finishes the activity. Every item is reported as handled by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

}
