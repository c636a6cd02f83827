/*
 * Screen that loads a list of watches through WatchLoader and shows their counts as a pie chart,
 * with a colored legend row for each watch. onCreate binds the views, turns dp values into pixels,
 * shuffles the palette and reads the stored user id; onStart clears the legend and watchList, then
 * calls refreshWatches, which either shows the progress panel and starts loading or, without a
 * network, shows the error panel whose button retries. updateChart and addWatchRow read watchList
 * and colors by the same index, so slice i, legend row i and watchList entry i share a color.
 * Tapping a slice opens DeviceActivity for that entry; the watch button opens SelectWatchActivity.
 */
package goko.ws2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;

import goko.general.NetworkChecker;
import goko.general.c.DeviceIdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieChartActivity extends ActionBarActivity implements SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

    /**
     * Created with this activity at field setup; refreshWatches sets the activity on it again
     * before each load.
     */
    WatchLoader watchLoader = new WatchLoader(this);
    ArrayList<WatchInfo> watchList;
    /**
     * selectedWatchId starts at -1 and is what the watch button passes on unless other code
     * changes it; userId comes from preferences in onCreate.
     */
    int selectedWatchId = -1, userId;
    Button watchButton;
    String deviceId;
    private Toolbar toolbar;
    LinearLayout progressLayout, errorLayout, dataLayout;
    private Button errorButton;
    private PieChart chart;
    private ScrollView legendScroll;
    private LinearLayout watchListLayout;
    private int spacing, indent, gap, dividerWidth, innerGap;
    /**
     * Holds color resource IDs, not color values; they are resolved through getColor or
     * setColors(colors, context). onCreate shuffles them once, so colors vary between launches but
     * chart and legend match within one.
     */
    int[] colors = new int[]{
            R.color.materialAmber,
            R.color.materialBlue,
            R.color.materialBlueGrey,
            R.color.materialBrown,
            R.color.materialCyan,
            R.color.materialDeepOrange,
            R.color.materialDeepPurple,
            R.color.materialGreen,
            R.color.materialGrey,
            R.color.materialIndigo,
            R.color.materialLightBlue,
            R.color.materialLightGreen,
            R.color.materialLime,
            R.color.materialOrange,
            R.color.materialPink,
            R.color.materialPurple,
            R.color.materialRed,
            R.color.materialTeal};

    Context context = this;
    private String[] watchModels = new String[]{
            "Samsung Gear Live", "Motorola 360", "LG G Watch", "LG R Watch"
    };

    // Alles fuer das Diagramm //
    void updateChart(int count, float range) {
        // count must not exceed watchList.size(). Each entry's value is the watch's count and its
        // x index is i, which onValueSelected uses to find the watch again.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            yVals1.add(new Entry(watchList.get(i).getCount(), i));
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // A watch with count 12, brand B and name N gets the label "(12)   B N", in the same
            // format as the legend rows.
            xVals.add("(" + watchList.get(i).getCount() + ")   " + watchList.get(i).getBrand() + " " + watchList.get(i).getName());
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);

        // Passing the context lets the data set resolve the resource IDs in colors into actual
        // colors.
        dataSet.setColors(colors, context);

        PieData data = new PieData(xVals, dataSet);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);
        chart.invalidate();
    }

    /**
     * index picks colors[index], so it must be below colors.length (18); using the slice index
     * keeps the swatch the same color as its slice.
     */
    final void addWatchRow(String name, int count, int index) {
        LinearLayout row = new LinearLayout(context);
        View swatch = new View(context);

        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The swatch is a square of spacing pixels (8dp), centered vertically next to the label.
        LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(spacing, spacing);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(indent, 0, 0, 0);
        // An 8dp left and bottom margin on each row spaces out the legend entries.
        rowParams.setMargins(spacing, 0, 0, spacing);
        swatchParams.gravity = Gravity.CENTER_VERTICAL;
        swatch.setBackgroundColor(getResources().getColor(colors[index]));

        // Write watch name to the right position
        TextView label = new TextView(context);
        label.setLayoutParams(labelParams);
        row.setLayoutParams(lp1);
        swatch.setLayoutParams(swatchParams);
        row.setLayoutParams(rowParams);
        label.setText("(" + String.valueOf(count) + ")   " + name);
        // Single line keeps long watch names from wrapping and leaving rows of uneven height.
        label.setSingleLine(true);
        row.addView(swatch);
        row.addView(label);

        watchListLayout.addView(row);
    }

    /**
     * Shuffles through a boxed list, writes the result back into the same array and returns that
     * array.
     */
    private int[] shuffleColors(int[] colorArray) {
        List<Integer> helpList = new ArrayList<Integer>();
        for (int i : colorArray) {
            helpList.add(i);
        }

        Collections.shuffle(helpList);
        for (int i = 0; i < helpList.size(); i++) {
            colorArray[i] = helpList.get(i);
        }
        return colorArray;
    }

    final void refreshWatches() {
        NetworkChecker nc = new NetworkChecker(context);
        Boolean hasNet = nc.isConnected();
        // Only one of the three panels (progress, error, data) is visible at a time.
        if (hasNet) {
            // Show Progressbar
            progressLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);

            // Load Watches
            watchLoader.setActivity(this);
            watchLoader.loadWatches();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            // Show Errorbutton
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        }
    }

    final void configureChart() {
        // configure pie chart
        chart.setHoleColor(Color.rgb(235, 235, 235));

        // Fonts ändern
        Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        chart.setValueTypeface(tf);
        Typeface tf2 = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        chart.setCenterTextTypeface(tf2);

        chart.setDescription("");

        chart.setDrawYValues(true);
        chart.setDrawCenterText(true);

        chart.setDrawHoleEnabled(true);

        chart.setRotationAngle(0);

        chart.setDrawXValues(false);

        // disable rotation
        chart.setRotationEnabled(false);
        // Slices show their share of the total: counts 3 and 1 are shown as 75 and 25.
        chart.setUsePercentValues(true);

        // set a chart value selected listener
        chart.setOnChartValueSelectedListener(this);

        // Highlighting is off, and onValueSelected also clears highlights, so a tapped slice is
        // never left marked.
        chart.setHighlightEnabled(false);
        chart.setActivated(false);
        chart.setSaveEnabled(false);


        chart.setCenterText("Android Wear\nWatches");
        chart.setCenterTextSize(15);
        // The hole covers 45% of the radius and the translucent circle 50%, leaving a 5%
        // translucent ring around the hole.
        chart.setHoleRadius(45f);
        chart.setTransparentCircleRadius(50f);

        // Both axes animate over 1500 ms each time the chart is configured.
        chart.animateXY(1500, 1500);

        // no legend
        chart.getLegend().setPosition(Legend.LegendPosition.NONE);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex) {
        chart.highlightValues(null);
        chart.invalidate();

        // The entry's x index matches its position in watchList, as set in updateChart.
        WatchInfo selectedWatch = watchList.get(e.getXIndex());
        int x = selectedWatch.getId();
        // An id of 0 opens no detail screen; only the selection is logged.
        if (x != 0) {
            Intent intent = new Intent(context, DeviceActivity.class);
            String watchName = selectedWatch.getName();
            String watchBrand = selectedWatch.getBrand();

            // These extra keys are the interface to DeviceActivity, and the receiver reads them by
            // the same names.
            intent.putExtra("id_watch", x);
            intent.putExtra("name", watchName);
            intent.putExtra("brand", watchBrand);
            intent.putExtra("shape", selectedWatch.getShape());
            startActivity(intent);
            onStop();
        }
        if (e != null)
            Log.i("VAL SELECTED",
                    "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                            + ", DataSet index: " + dataSetIndex);
    }
    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piechart);

        // Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Determine dimensions
        float scale = context.getResources().getDisplayMetrics().density;
        spacing = (int) (8 * scale);
        indent = (int) (16 * scale);
        gap =  (int) (4 * scale);
        innerGap = (int) (2 * scale);
        dividerWidth = (int) (1 * scale);

        deviceId = new DeviceIdProvider(context).getDeviceId();

        // Find buttons
        watchButton = (Button) findViewById(R.id.b_watch);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectWatchActivity.class);
                // Sends the current selection and user id to the selection screen under the keys
                // "id_watch" and "id_user".
                intent.putExtra("id_watch", selectedWatchId);
                intent.putExtra("id_user", userId);
                startActivity(intent);
                onStop();
            }
        });

        // Find layouts
        dataLayout = (LinearLayout) findViewById(R.id.lL_data);
        errorLayout = (LinearLayout) findViewById(R.id.lL_Error);
        progressLayout = (LinearLayout) findViewById(R.id.lL_Progress);

        legendScroll = (ScrollView) findViewById(R.id.sV_Legend);

        errorButton = (Button) findViewById(R.id.b_Error);
        watchListLayout = (LinearLayout) findViewById(R.id.lL_watch);

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWatches();
            }
        });

        // Labels
        xMaxText = (TextView) findViewById(R.id.tvXMax);
        yMaxText = (TextView) findViewById(R.id.tvYMax);

        colors = shuffleColors(colors);

        watchList = new ArrayList<WatchInfo>();
        chart = (PieChart) findViewById(R.id.chart1);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 0 when no user id has been stored.
        userId = sharedPref.getInt("id_user", 0);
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
                // Up button pressed
                Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);
                // These flags clear the task, so MainActivity becomes its only activity, and
                // finish() then closes this screen as well.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(upIntent);
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }
    private TextView xMaxText, yMaxText;
    private SeekBar xSeekBar, ySeekBar;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The X label shows the progress plus one, while the chart is drawn with the raw progress
        // as the slice count.
        xMaxText.setText("" + (xSeekBar.getProgress() + 1));
        yMaxText.setText("" + ySeekBar.getProgress());
        updateChart(xSeekBar.getProgress(), ySeekBar.getProgress());
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Empty Layout
        if (watchListLayout.getChildCount() > 0)
            watchListLayout.removeAllViews();

        // Reset chart stuff
        watchList.clear();

        // Check for any Watches
        refreshWatches();
        // The watch button is hidden at every start, before loadUserWatch is called.
        watchButton.setVisibility(View.INVISIBLE);
        watchLoader.loadUserWatch();
    }
}
