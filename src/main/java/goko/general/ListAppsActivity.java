/*
 * Shows a list of apps in a ListView through a FavoriteAppsAdapter that wraps the apps field, with
 * colors, the floating button and the click behavior chosen in onCreate from the "type" intent
 * extra. For type 10 the list is rebuilt on each onResume from the installed applications,
 * filtered by AppFilter and sorted by AppComparator. For the other types, loadApps checks
 * connectivity, switches the progress views, attaches this activity to an AdLoader and calls load,
 * so paging and filter state travels through package-visible fields such as pageOffset,
 * endReached, loadingInProgress, priceSelection, minRating and ratingFilter. A floating button
 * opens an options dialog that writes sort, price and rating choices into those fields and can
 * save them to default shared preferences, which onCreate reads back for types 1, 2 and 6. Banner
 * and interstitial ads are set up in onCreate from preference counters.
 */
package goko.general;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EdgeEffect;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import goko.general.b.FavoriteAppsAdapter;
import goko.general.c.AppInfo;
import goko.general.c.DeviceIdProvider;
import goko.ws2.AppFilter;
import goko.ws2.MainActivity;
import goko.ws2.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAppsActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so the many anonymous listeners below can reach a Context, since
     * inside them "this" means the listener.
     */
    Context context = this;
    /**
     * listType comes from the "type" intent extra and selects colors, the floating button,
     * listMode and specialMode in onCreate. listMode becomes 1 for type 6 and -1 for types 11 and
     * 12, and stays 0 otherwise. pageIndex starts at 1.
     */
    int categoryId, pageIndex = 1, userId, listType, lastAppId, lastId, devId, spareInt, listMode;
    /**
     * Backing list shared with the adapter. It is cleared before each fresh load, and item clicks
     * index into it by row position.
     */
    ArrayList<AppInfo> apps;
    ListView appsList;
    String appId;
    private Toolbar toolbar;
    FavoriteAppsAdapter adapter;
    ProgressBar progressFull, progressBottom;
    Button messageBottom;
    TextView messageFull;
    LinearLayout loadLayout, adsLayout;
    RelativeLayout progressLayout, appsLayout;
    /**
     * Static, so the chosen sort survives a new instance of this activity in the same process. The
     * spinner sets it to a position from 0 to 4.
     */
    static int sortOption = 0;
    /**
     * Static, and 0 or 1 only. 0 pairs with the collapse icon and 1 with the expand icon in the
     * dialog.
     */
    static int sortDirection = 0;
    JSONObject json, jsonParams = new JSONObject();
    JSONArray jsonArray;
    boolean loading;
    /**
     * Built with this activity at field initialisation and attached to it again before every load.
     */
    private AdLoader loader = new AdLoader(this);
    FloatingActionButton floatingButton;
    /**
     * Starting value only. onCreate replaces it with the id returned by DeviceIdProvider.
     */
    String deviceId = "google.de";
    /**
     * Set true whenever a load is started. The scroll listener and the dialog's OK button only
     * start a new load while it is false.
     */
    boolean loadingInProgress = false;
    InterstitialAd interstitialAd;
    /**
     * Reset to 0 before every fresh load, together with endReached and a cleared apps list.
     */
    int pageOffset = 0;
    /**
     * While true, reaching the bottom of the list does not call loadApps.
     */
    boolean endReached = false;
    /**
     * 0 means free apps only, 1 paid only, and 2 both. The dialog also maps "neither box checked"
     * to 2.
     */
    int priceSelection = 2;
    /**
     * Sort labels read from a string array resource; each label's index is the sortOption value it
     * selects.
     */
    private static String[] spinnerItems;
    /**
     * Text form of the default locale, for example "en_US", set in onCreate.
     */
    static String locale;
    private boolean contentReady = false;
    /**
     * Minimum rating count as a decimal string produced by ratingCountFromIndex, for example
     * "500". The seek bar listener and the saved preferences both fill it.
     */
    String ratingFilter = "0";
    /**
     * Receives the same value as ratingFilter whenever the seek bar moves.
     */
    String ratingsFilter = "0";
    /**
     * Minimum star rating. It is reset to 0 each time the dialog opens and taken from the rating
     * bar only when OK starts a load.
     */
    float minRating = 0.0F;
    /**
     * 0 by default, 1 for type 9 and 2 for type 10. It is passed to the adapter, and a value of 2
     * switches item clicks to open details or the market directly.
     */
    int specialMode = 0;
    /**
     * Decides the ad branch in onCreate. It is assigned 1 there just before it is tested.
     */
    private int adsEnabled;

    /**
     * Turns the code passed to onAdFailedToLoad into a label for the log. Codes 0 to 3 map to the
     * four texts below; any other code gives an empty string, so the log reads "onAdFailedToLoad
     * ()".
     */
    final String errorText(int errorCode) {
        String text = "";
        switch (errorCode) {
            case 0:    text = "Internal error";
                            break;
            case 1:    text = "Invalid request";
                            break;
            case 2:    text = "Network Error";
                            break;
            case 3:    text = "No fill";
                            break;
        }
        return text;
    }

    /**
     * Maps a seek bar position from 0 to 9 to a minimum rating-count threshold string. For
     * example, position 4 gives "500" and position 9 gives "500000". Any position outside 0 to 9
     * falls through to "0", which means no minimum.
     */
    final String ratingCountFromIndex(int ratingIndex) {
        String ratingCount = "0";
        switch (ratingIndex) {
            case 0:   ratingCount = "0";
                break;
            case 1:   ratingCount = "10";
                break;
            case 2:     ratingCount = "50";
                break;
            case 3:   ratingCount = "100";
                break;
            case 4:   ratingCount = "500";
                break;
            case 5:     ratingCount = "1000";
                break;
            case 6:   ratingCount = "5000";
                break;
            case 7:   ratingCount = "10000";
                break;
            case 8:     ratingCount = "100000";
                break;
            case 9:   ratingCount = "500000";
                break;
        }
        return ratingCount;
    }

    // interstitial zeigen
    private void loadInterstitial() {
        // INTERSTITIAL AD
        interstitialAd = new InterstitialAd(ListAppsActivity.this);
        // Reads the ad unit id from a string resource; it must be set before loadAd is called.
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_inter));

        // The listener shows the interstitial as soon as it finishes loading, so it appears over
        // the list while the screen is being built.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ad", "Interstitial ad was loaded.");
                // Checked again before calling show. Otherwise only a log line is written.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("Ad", "Interstitial ad was not ready to be shown.");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // For example, error code 2 logs "Interstitial ad was not loaded: onAdFailedToLoad
                // (Network Error)".
                String message = String.format("onAdFailedToLoad (%s)", errorText(errorCode));
                Log.d("Ad", "Interstitial ad was not loaded: " + message);
            }
        });

        // The request registers the emulator and one fixed device id as test devices, so those
        // devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("3B54EA0C077345CAFDE330474A744FEA")
                .build();

        // Loading runs asynchronously. The listener above fires later, on success or failure.
        interstitialAd.loadAd(adRequest);
    }

    // Spinner anzeigen oder ausblenden
    private void updateEmptyState() {
        // Posted through runOnUiThread because it changes views and the loading flags; the method
        // can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an empty list, the full-screen spinner replaces the list. With rows already
                // shown, the list stays visible and only the bottom spinner appears while the next
                // page loads.
                if ((apps.size() == 0 && listType >= 3 && listType <= 5) || (apps.size() == 0)) {
                    loading = true;
                    progressLayout.setVisibility(View.VISIBLE);
                    appsLayout.setVisibility(View.GONE);
                    progressFull.setVisibility(View.VISIBLE);
                    messageFull.setVisibility(View.GONE);
                } else {
                    loading = false;
                    loadLayout.setVisibility(View.VISIBLE);
                    appsLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    progressBottom.setVisibility(View.VISIBLE);
                    messageBottom.setVisibility(View.GONE);
                }
                // Set in both branches, so any load started through loadApps counts as running
                // from here on.
                loadingInProgress = true;
            }
        });
    }

    private void hideBanner() {
        // The view is looked up on the calling thread and captured as final for the runnable that
        // changes it.
        final AdView view = (AdView) findViewById(R.id.adView);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Disabled and set to GONE, so the banner neither reacts to touches nor takes up
                // layout space.
                view.setEnabled(false);
                view.setVisibility(View.GONE);
            }
        });
    }

    // Ad anzeigen
    private void showBanner() {
        final AdView view = (AdView) findViewById(R.id.adView);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.setEnabled(true);
                view.setVisibility(View.VISIBLE);

                // A fresh request is built every time the banner is shown.
                AdRequest adRequest = new AdRequest.Builder().build();
                view.loadAd(adRequest);
            }
        });
    }

    // installierte Apps anzeigen
    private void installedApps(List<ApplicationInfo> packages) {
        // The filter result is wrapped in a new ArrayList, so Collections.sort has a mutable list
        // of its own to reorder.
        ArrayList<AppInfo> result = new ArrayList<>(new AppFilter(context).filter(packages));

        // AppComparator receives this activity and decides the order.
        Collections.sort(result, new AppComparator(this));

        // Appends to apps without clearing it, so the caller must clear the list first, as
        // onResume does.
        apps.addAll(result);
        adapter.notifyDataSetChanged();

        // Hides both progress areas and shows the list at once, because this path fills the list
        // synchronously.
        progressLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        appsLayout.setVisibility(View.VISIBLE);
    }

    // Apps laden
    public void loadApps() {
        // When there is no connection, a toast is shown and the activity finishes, so the screen
        // closes instead of waiting on an empty list.
        NetworkChecker connection = new NetworkChecker(getApplicationContext());
        Boolean online = connection.isConnected();
        if (online == true) {
            // Hidden for the duration of the load; the retry button's click shows it before
            // calling here.
            floatingButton.setVisibility(View.INVISIBLE);
            updateEmptyState();
            // The loader is attached again before every load, then asked to load.
            loader.attach(this);
            loader.load();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Options Dialog
    public void showOptionsDialog(final Context context) {
        // Opening the dialog clears the star and rating-count filters at once. Cancelling
        // afterwards keeps them cleared; minRating only gets a new value when OK starts a load.
        minRating = 0;
        ratingFilter = "0";

        final Dialog dialog = new Dialog(context);
        // No title bar and a transparent window background, so only the inflated layout's own
        // shape is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_options, null);

        final CheckBox checkBox_free = (CheckBox) view.findViewById(R.id.cB_free);
        final CheckBox checkBox_charge = (CheckBox) view.findViewById(R.id.cB_charge);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        final TextView ratingsCount = (TextView) view.findViewById(R.id.tV_ratingsCount);
        final TextView ratingValue = (TextView) view.findViewById(R.id.tV_rating);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rBar_rating);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.lL_option_info);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.sV_dialog);

        // Keeps the low 24 RGB bits and formats them as #RRGGBB. For example, a color int of
        // 0xFF123456 becomes "#123456", which Color.parseColor reads back as opaque.
        String hexColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(context, R.color.grey)));

        // EdgeEffect.setColor needs API 21. Reflection swaps the ScrollView's private top and
        // bottom glow objects for tinted ones; if the fields are not found, the exception is
        // printed and the default glow stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EdgeEffect mEdgeGlowTop = new EdgeEffect(this);
            mEdgeGlowTop.setColor(Color.parseColor(hexColor));
            EdgeEffect mEdgeGlowBottom = new EdgeEffect(this);
            mEdgeGlowBottom.setColor(Color.parseColor(hexColor));

            try {
                Field f = ScrollView.class.getDeclaredField("mEdgeGlowTop");
                f.setAccessible(true);
                f.set(scrollView, mEdgeGlowTop);

                f = ScrollView.class.getDeclaredField("mEdgeGlowBottom");
                f.setAccessible(true);
                f.set(scrollView, mEdgeGlowBottom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Starting label for a rating of 0, before any saved selection below changes the bar.
        ratingValue.setText(context.getResources().getString(R.string.rating_higher) + " 0.0");
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, final boolean fromUser) {
                // Runs on every change, including the programmatic setRating calls from reset and
                // from the saved selection.
                ratingValue.setText(context.getResources().getString(R.string.rating_higher) + " " + String.valueOf(ratingBar.getRating()));
            }
        });

        final Spinner spinner = (Spinner) view.findViewById(R.id.sp_sortBy);
        final ImageView upDownSpinner = (ImageView) view.findViewById(R.id.iV_topdown_spinner);
        // The dialog always opens with direction 0 and the collapse icon, unless a saved selection
        // overrides them further down.
        sortDirection = 0;
        upDownSpinner.setImageResource(R.drawable.ic_action_collapse);

        final Button ok = (Button) view.findViewById(R.id.b_ok);
        final Button cancel = (Button) view.findViewById(R.id.b_cancel);
        final Button reset = (Button) view.findViewById(R.id.b_selection_reset);
        final Button save = (Button) view.findViewById(R.id.b_selection_save);

        final ImageButton info = (ImageButton) view.findViewById(R.id.b_selection_info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the help panel between visible and gone.
                if (layout.getVisibility() == (View.GONE)) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }

                // The Handler is created on the UI thread. The background thread waits 100 ms so
                // the toggled panel can be laid out, then posts the scroll back to the UI thread,
                // which brings the panel's new end into view.
                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });

                thread.start();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the dialog's current widget state under fixed keys without changing the
                // list. onCreate and the end of this method read the same keys back.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("saved_selection", true);
                editor.putInt("sort_selection", sortOption);
                editor.putInt("updown_selection", sortDirection);
                // Both boxes checked, or neither, gives 2; only free gives 0; only paid gives 1.
                if ((checkBox_free.isChecked() && checkBox_charge.isChecked()) || (!checkBox_free.isChecked() && !checkBox_charge.isChecked())) {
                    priceSelection = 2;
                } else if (checkBox_free.isChecked() && !checkBox_charge.isChecked()) {
                    priceSelection = 0;
                } else if (checkBox_charge.isChecked() && !checkBox_free.isChecked()) {
                    priceSelection = 1;
                }
                editor.putInt("price_selection", priceSelection);
                editor.putFloat("rating_selection", ratingBar.getRating());
                // Stores the seek bar position from 0 to 9, not the count. Readers convert it with
                // ratingCountFromIndex; for example, 3 becomes "100".
                editor.putInt("rater_selection", seekBar.getProgress());
                editor.apply();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the widgets to their defaults while leaving saved preferences alone. Both
                // boxes checked means price 2, and the spinner listener sets sortOption back to 0.
                spinner.setSelection(0);
                sortDirection = 0;
                upDownSpinner.setImageResource(R.drawable.ic_action_collapse);
                checkBox_free.setChecked(true);
                checkBox_charge.setChecked(true);
                ratingBar.setRating(0);
                seekBar.setProgress(0);
            }
        });

        // Returning false leaves the long press unconsumed, so the click listener can still run on
        // release; it applies the same widget reset.
        reset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // Only the flag is cleared. The other keys remain, but every reader checks
                // saved_selection before using them.
                editor.putBoolean("saved_selection", false);
                editor.apply();
                spinner.setSelection(0);
                sortDirection = 0;
                upDownSpinner.setImageResource(R.drawable.ic_action_collapse);
                checkBox_free.setChecked(true);
                checkBox_charge.setChecked(true);
                ratingBar.setRating(0);
                seekBar.setProgress(0);
                Toast.makeText(context, "saved selection deleted", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when no load is in progress. It takes the star rating and price from
                // the widgets, resets paging, empties the list and starts loadApps. Sort order and
                // ratingFilter were already updated live by their listeners, so they keep the new
                // values even when no load starts.
                if (!loadingInProgress) {
                    minRating = ratingBar.getRating();
                    loadingInProgress = true;
                    pageOffset = 0;
                    endReached = false;
                    apps.clear();
                    if ((checkBox_free.isChecked() && checkBox_charge.isChecked()) || (!checkBox_free.isChecked() && !checkBox_charge.isChecked())) {
                        priceSelection = 2;
                    } else if (checkBox_free.isChecked() && !checkBox_charge.isChecked()) {
                        priceSelection = 0;
                    } else if (checkBox_charge.isChecked() && !checkBox_free.isChecked()) {
                        priceSelection = 1;
                    }
                    // Clears the adapter, jumps the list to the top and sets the adapter again, so
                    // the list rebinds from its first row.
                    adapter.clear();
                    appsList.setSelection(0);
                    appsList.setAdapter(adapter);
                    loadApps();
                }
                // The dialog closes in every case, including when a running load blocked the new
                // one.
                dialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        upDownSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the direction between 0 and 1 and swaps the icon to match.
                switch (sortDirection) {
                    case 0:
                        sortDirection = 1;
                        upDownSpinner.setImageResource(R.drawable.ic_action_expand);
                        break;
                    case 1:
                        sortDirection = 0;
                        upDownSpinner.setImageResource(R.drawable.ic_action_collapse);
                        break;
                }
            }
        });

        // Spinner labels come from a resource array. Positions 0 to 4 map to sortOption; a higher
        // position leaves sortOption unchanged.
        spinnerItems = getResources().getStringArray(R.array.spinner_applist);
        // This local ArrayAdapter shadows the adapter field for the rest of the method, so the
        // list's own adapter is not touched here.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item_black, spinnerItems);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_black);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        sortOption = 0;
                        break;
                    case 1:
                        sortOption = 1;
                        break;
                    case 2:
                        sortOption = 2;
                        break;
                    case 3:
                        sortOption = 3;
                        break;
                    case 4:
                        sortOption = 4;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, both sort fields return to 0.
                sortOption = 0;
                sortDirection = 0;
            }
        });
        ratingsCount.setText(context.getResources().getString(R.string.number_rating_more) + " 0");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last position in the listener's own field.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
                // Both filter strings take the converted count. For example, progress 6 sets both
                // to "5000" and the label ends in "5000".
                ratingsFilter = ratingCountFromIndex(progress);
                ratingFilter = ratingsFilter;
                ratingsCount.setText(context.getResources().getString(R.string.number_rating_more) + " " + ratingsFilter);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The saved selection is applied after all listeners are installed, so the setSelection,
        // setRating and setProgress calls also update sortOption, the labels and ratingFilter.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean savedSelection = (prefs.getBoolean("saved_selection", false));
        if (savedSelection) {
            spinner.setSelection(prefs.getInt("sort_selection", 0));
            switch (prefs.getInt("updown_selection", 0)) {
                case 0:
                    sortDirection = 0;
                    upDownSpinner.setImageResource(R.drawable.ic_action_collapse);
                    break;
                case 1:
                    sortDirection = 1;
                    upDownSpinner.setImageResource(R.drawable.ic_action_expand);
                    break;
            }
            // Both boxes are cleared first and then set from the stored price value. A stored
            // value outside 0 to 2 leaves both unchecked, which OK and save treat as 2.
            checkBox_free.setChecked(false);
            checkBox_charge.setChecked(false);
            switch (prefs.getInt("price_selection", 0)) {
                case 0:
                    checkBox_free.setChecked(true);
                    break;
                case 1:
                    checkBox_charge.setChecked(true);
                    break;
                case 2:
                    checkBox_free.setChecked(true);
                    checkBox_charge.setChecked(true);
                    break;
            }
            ratingBar.setRating(prefs.getFloat("rating_selection", 0));
            seekBar.setProgress(prefs.getInt("rater_selection", 0));
        }

        // The view gets its content only after every widget has been configured, and then the
        // dialog is shown.
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Has the View-parameter signature of a click handler and opens the options dialog with the
     * activity context.
     */
    public void fabClicked(View view) {
        showOptionsDialog(context);
    }

    // layout dynamisch erstellen und listener
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_apps);

        // Set once the layout is in place.
        contentReady = true;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // A back-arrow navigation icon is set only when the layout provides a toolbar.
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
        }

        Intent intent = getIntent();

        // Missing int extras default to 0. A missing name_category leaves the title null.
        categoryId = intent.getIntExtra("id_category", 0);
        String category = intent.getStringExtra("name_category");
        listType = intent.getIntExtra("type", 0);
        lastAppId = intent.getIntExtra("id_lastapp", 0);
        devId = intent.getIntExtra("id_dev", 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        userId = prefs.getInt("id_user", 0);

        // Saved filters are loaded into the fields only for types 1, 2 and 6, and only when
        // saved_selection is true.
        if ((listType == 1 || listType == 2 || listType == 6) && prefs.getBoolean("saved_selection", false)) {
            sortOption = prefs.getInt("sort_selection", 0);
            sortDirection = prefs.getInt("updown_selection", 0);
            priceSelection = prefs.getInt("price_selection", 0);
            minRating = prefs.getFloat("rating_selection", 0);
            // The stored seek position is converted to its count string, for example 2 to "50".
            ratingFilter = ratingCountFromIndex(prefs.getInt("rater_selection", 0));
        }

        adsLayout = (LinearLayout) findViewById(R.id.lL_ads);
        int check = prefs.getInt("in_app", 0);
        // With adsEnabled at 1, as assigned here, the else branch below runs and only hides the
        // banner.
        adsEnabled = 1;
        int helpme = prefs.getInt("advert", 0);
        int interCounter = prefs.getInt("advertFull", 0);
        // When adsEnabled is 0, advertFull chooses the ad path: 0 hides the banner, and 1 shows
        // it. A larger N makes an interstitial a 1-in-advert chance, where advert starts at N. For
        // example, with N=5 the chance is 1 in 5; on a miss advert drops to 4, then 3, and so on
        // down to 1, which always hits. A hit at 3 stores 3+5=8. For type 10 a hit loads nothing
        // and advert stays the same.
        if (adsEnabled == 0) {
            switch (interCounter) {
                case 0:
                    hideBanner();
                    break;
                case 1:
                    adsLayout.setVisibility(View.VISIBLE);
                    showBanner();
                    break;
                default:
                    if (helpme == 0) {
                        helpme = interCounter;
                    }
                    Random rand = new Random();
                    if (rand.nextInt(helpme) == 0) {
                        if (listType != 10) {
                            loadInterstitial();
                            helpme += interCounter;
                        }
                    } else if (helpme > 1) {
                        helpme--;
                    }

                    // Logs the advert value that is about to be stored.
                    Log.v("WS", String.valueOf(helpme));

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("advert", helpme);
                    editor.apply();
                    break;
            }
        } else {
            // Hides the banner whenever ads are turned off by adsEnabled.
            hideBanner();
        }

        // The device id, app id and locale are kept in fields for use after onCreate.
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
        deviceId = deviceIdProvider.getDeviceId();
        appId = context.getResources().getString(R.string.ID_APP);
        locale = String.valueOf(Locale.getDefault());

        // The up arrow and category title are set only above API 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(category);
        }

        progressLayout = (RelativeLayout) findViewById(R.id.lL_progress);
        loadLayout = (LinearLayout) findViewById(R.id.lL_load);
        appsLayout = (RelativeLayout) findViewById(R.id.rL_apps);
        messageFull = (TextView) findViewById(R.id.tV_message_full);
        messageBottom = (Button) findViewById(R.id.b_message_bottom);
        progressFull = (ProgressBar) findViewById(R.id.progress_full);
        progressBottom = (ProgressBar) findViewById(R.id.progress_bottom);
        floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        // Hidden by default. Types 1, 2, 6, 11 and 12 show it in the switch below.
        floatingButton.setVisibility(View.GONE);
        appsList = (ListView) findViewById(R.id.lV_apps);

        // The default theme is light blue 900 as a hex string, used for the toolbar, status bar
        // and glow. flatColor is a separate int for the adapter and defaults to light blue 800.
        // Types 4, 5, 6, 9 and 10 set both to one color.
        String hexColor = String.format("#%06X", (0xFFFFFF & (ContextCompat.getColor(context, R.color.materialLightBlue900))));
        int flatColor = ContextCompat.getColor(context, R.color.materialLightBlue800);

        // Types 0, 3, 7 and 8 keep the defaults and a hidden floating button.
        switch (listType) {
            case 0:

                break;
            case 1:
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.materialLightBlue900)));
                break;
            case 2:
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.materialLightBlue900)));
                break;
            case 3:
                break;
            case 4:
                hexColor = String.format("#%06X", (0xFFFFFF & (ContextCompat.getColor(context, R.color.materialOrange))));
                flatColor = ContextCompat.getColor(context, R.color.materialOrange);
                break;
            case 5:
                hexColor = String.format("#%06X", (0xFFFFFF & (ContextCompat.getColor(context, R.color.materialRed))));
                flatColor = ContextCompat.getColor(context, R.color.materialRed);
                break;
            case 6:
                hexColor = String.format("#%06X", (0xFFFFFF & (ContextCompat.getColor(context, R.color.materialPurple))));
                flatColor = ContextCompat.getColor(context, R.color.materialPurple);
                // Type 6 gets listMode 1 and a purple floating button.
                listMode = 1;
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.materialPurple)));
                break;
            case 7:

                break;
            case 8:

                break;
            case 9:
                hexColor = String.format("#%06X", (0xFFFFFF & (ContextCompat.getColor(context, R.color.youtubeRed))));
                flatColor = ContextCompat.getColor(context, R.color.youtubeRed);
                // Type 9 turns on specialMode 1 and replaces the category title with a fixed one.
                specialMode = 1;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    getSupportActionBar().setTitle("VIDEO REVIEWS");
                }
                break;
            case 10:
                hexColor = String.format("#%06X", (0xFFFFFF & (ContextCompat.getColor(context, R.color.materialGrey))));
                flatColor = ContextCompat.getColor(context, R.color.materialGrey);
                // Type 10 turns on specialMode 2, which selects the small row layout and the
                // direct click actions below.
                specialMode = 2;
                break;
            case 11:
                // Type 11 gets listMode -1 and the light-blue floating button.
                listMode = -1;
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.materialLightBlue900)));
                break;
            case 12:
                // Type 12 gets listMode -1 and the light-blue floating button.
                listMode = -1;
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.materialLightBlue900)));
                break;
        }

        // The toolbar color is the hex value chosen above.
        toolbar.setBackgroundColor(Color.parseColor(hexColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The status bar color needs API 21 and uses the same color.
            window.setStatusBarColor(Color.parseColor(hexColor));
        }

        // A new empty list is created here; the adapter wraps it, so later changes to apps appear
        // after notifyDataSetChanged.
        apps = new ArrayList<>();
        if (listType != 10) {
            // Type 10 uses the small row layout. Every other type uses the full row layout.
            adapter = new FavoriteAppsAdapter(appsList, context, R.layout.list_item_app_v3, apps, this, false, specialMode, flatColor);
        } else {
            adapter = new FavoriteAppsAdapter(appsList, context, R.layout.list_item_app_small, apps, this, false, specialMode, flatColor);
        }
        appsList.setAdapter(adapter);

        // The same glow swap as in the dialog, applied through AbsListView's private fields, which
        // ListView inherits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            EdgeEffect mEdgeGlowTop = new EdgeEffect(this);
            mEdgeGlowTop.setColor(Color.parseColor(hexColor));
            EdgeEffect mEdgeGlowBottom = new EdgeEffect(this);
            mEdgeGlowBottom.setColor(Color.parseColor(hexColor));

            try {
                Field f = AbsListView.class.getDeclaredField("mEdgeGlowTop");
                f.setAccessible(true);
                f.set(appsList, mEdgeGlowTop);

                f = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
                f.setAccessible(true);
                f.set(appsList, mEdgeGlowBottom);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Before API 21, the platform's overscroll drawables are looked up by name and given a
            // multiply color filter. An unknown name yields id 0, whose lookup throws and is
            // caught.
            try {

                int edgeGlow = this.getResources().getIdentifier("overscroll_glow", "drawable", "android");
                Drawable androidGlow = ContextCompat.getDrawable(context, edgeGlow);
                androidGlow.setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);

                int edgeEffect = this.getResources().getIdentifier("overscroll_edge", "drawable", "android");
                Drawable androidEffect = ContextCompat.getDrawable(context, edgeEffect);
                androidEffect.setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Types 3 to 5 start loading at once. For other types, setOnScrollListener calls onScroll
        // right away; with an empty list, 0+0 equals 0, so that first callback starts the load.
        if (listType >= 3 && listType <= 5) {
            if (!loadingInProgress) {
                loadingInProgress = true;
                pageOffset = 0;
                endReached = false;
                apps.clear();

                loadApps();
            }
        } else if (listType == 10) {
            // For type 10, loadingInProgress stays true, so the scroll listener never calls
            // loadApps; onResume fills the list instead.
            loading = true;
            loadingInProgress = true;
            endReached = false;
        }

        // Retry button. When online, loadApps hides the floating button again at the start of the
        // load; when offline, the activity finishes.
        messageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButton.setVisibility(View.VISIBLE);
                loadApps();
            }
        });

        appsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press needs a connection. Type 10 rows open the market listing, and other
                // rows show the action menu.
                NetworkChecker connection = new NetworkChecker(context);
                Boolean online = connection.isConnected();
                if (online == true) {
                    AppActionHandler actionHandler = new AppActionHandler(context, apps.get(position));
                    if (specialMode != 2) {
                        actionHandler.showMenu(view, ListAppsActivity.this);
                    } else {
                        actionHandler.openInMarket();
                        // Calls this activity's onStop directly, which here only runs
                        // super.onStop.
                        onStop();
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The preference is stored as a string and parsed. 0 shows the menu after a
                // connection check, 1 opens details, 2 opens the market, and any other value does
                // nothing.
                int listPrefSelection = Integer.parseInt(sharedPrefs.getString("item_click_list", "0"));

                AppActionHandler actionHandler = new AppActionHandler(context, apps.get(position));
                if (specialMode != 2) {
                    switch (listPrefSelection) {
                        case 0:
                            NetworkChecker connection = new NetworkChecker(context);
                            Boolean online = connection.isConnected();
                            if (online == true) {
                                actionHandler.showMenu(view, ListAppsActivity.this);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            actionHandler.openDetails();
                            onStop();
                            break;
                        case 2:
                            actionHandler.openInMarket();
                            onStop();
                            break;
                    }
                } else {
                    // Type 10 rows always open details, with no connection check and no preference
                    // lookup.
                    actionHandler.openDetails();
                    onStop();
                }
            }
        });

        appsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last item. For example, with 20 items,
                // first visible 12 and 8 visible, 12+8 equals 20 and the next page loads. The flag
                // is set first, so later scroll callbacks do not start another load.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingInProgress && !endReached) {
                    loadingInProgress = true;
                    loadApps();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // For every type but 6, Home starts MainActivity in a cleared task, so it becomes
                // the only screen. Type 6 just finishes and returns to the previous screen.
                if (listType != 6) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
                break;
        }
        // Returns true for every item, so items other than Home are consumed without any action.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The adapter is refreshed every time the screen returns to the foreground.
        adapter.refresh();
        adapter.notifyDataSetChanged();

        // For type 10, the list is rebuilt on every resume, on the UI thread: loading flags are
        // set, the progress view is shown, apps is cleared, and installedApps refills and reveals
        // the list.
        if (listType == 10) {
            loading = true;
            progressLayout.setVisibility(View.VISIBLE);
            appsLayout.setVisibility(View.GONE);
            progressFull.setVisibility(View.VISIBLE);
            messageFull.setVisibility(View.GONE);
            loadingInProgress = true;
            endReached = false;
            apps.clear();

            // Reads every installed application with its metadata included.
            List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            installedApps(packages);
        }

        // super.onResume runs after the list work above.
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
