/*
 * Runs a search screen: the user types a query, results load page by page through SearchLoader and
 * are shown in a list backed by FavoriteAppsAdapter, with further pages requested when the list is
 * scrolled to its end. A search starts from the search button or the keyboard's search action,
 * goes through startSearch, which resets paging state and clears the shared items list, then
 * through loadNextPage, which checks connectivity, switches the loading indicator and calls
 * loader.load(). The flags loadingMore, endReached and firstPagePending are shared between
 * startSearch and the scroll listener and decide whether another page may be requested. Item taps
 * open an action menu, a details view or the store page, chosen by a stored preference.
 */
package goko.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import goko.general.b.FavoriteAppsAdapter;
import goko.general.c.AppInfo;
import goko.general.c.DeviceIdProvider;
import goko.ws2.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
	private int mode;
	private Toolbar toolbar;
	
	/**
	 * Built during field initialisation with this activity; loadNextPage calls its load() to fetch
	 * each page.
	 */
	private SearchLoader loader = new SearchLoader(this);

	/**
	 * Static, so one value is shared by every instance of this activity; startSearch sets it back
	 * to 0 for each new search.
	 */
	private static int resultOffset;

	/**
	 * Static toggle for the options panel: 0 means collapsed and 1 means expanded, flipped by the
	 * expandLayout click handler.
	 */
	static int optionsExpanded = 0;
	Switch watchfaceSwitch;

	Button searchButton;
	EditText searchText;
	LinearLayout optionsLayout, expandLayout, progressLayout, loadLayout;
	RelativeLayout appsLayout;
	TextView fullMessage;
	Button bottomMessageButton;
	ProgressBar fullProgress, bottomProgress;

	CheckBox appsBox, gamesBox, freeBox, chargeBox;
	RadioGroup optionsGroup;
	RatingBar ratingBar;
	ImageView expandIcon;

	ListView appList;

	ArrayList<AppInfo> items;
	AppInfo selectedApp;
	FavoriteAppsAdapter adapter;
	/**
	 * The deviceId default is replaced in onCreate by the value from DeviceIdProvider.
	 */
	String appId, deviceId = "google.de";

	int counter = 0, spareInt, spareCounter, pendingCount, userId;
	int spareMode = 0;
	String spareText;

	JSONObject extras = new JSONObject();
	JSONArray spareJsonArray;

	Context context = this;
	/**
	 * The scroll listener requests a page only while loadingMore, endReached and firstPagePending
	 * are all false.
	 */
	boolean loadingMore = false, endReached, resultsShown = false, firstPagePending = true;
	private static int pendingFlag = 0;
	int pageNumber = 0;
	String sortOrder = "2";

	/**
	 * Opens the per-app action menu anchored at v only when the network is reachable; otherwise it
	 * shows a short no-internet toast.
	 */
	final void showAppMenu(View v, AppInfo app) {
		Boolean connected = new NetworkChecker(context).isConnected();

		if (connected) {
			new AppActionHandler(context, app).showMenu(v, this);
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Hides the keyboard first so the results area is not covered.
	 */
	final void startSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

		Boolean connected = new NetworkChecker(context).isConnected();

		if (connected) {
			resultOffset = 0;

			// Guard so that a second search during a load in progress does not clear the list or
			// start a parallel request; in that case only the view changes below are applied.
			if (loadingMore == false){
				loadingMore = true;
				pageNumber = 0;
				endReached = false;
				items.clear();

				showLoadingState();
				loadNextPage();
			}

			searchButton.setEnabled(false);
			progressLayout.setVisibility(View.VISIBLE);
			appList.setVisibility(View.GONE);
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts its work with runOnUiThread so the visibility changes run on the UI thread whichever
	 * thread calls it. An empty items list gets the full-screen progress with the list hidden; a
	 * non-empty list stays visible and only the bottom progress row replaces the retry button.
	 */
	private void showLoadingState() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (items.size() == 0) {
						resultsShown = true;
						progressLayout.setVisibility(View.VISIBLE);
						appsLayout.setVisibility(View.GONE);

						fullProgress.setVisibility(View.VISIBLE);
						fullMessage.setVisibility(View.GONE);
					} else {
						resultsShown = true;
						loadLayout.setVisibility(View.VISIBLE);
						appsLayout.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.GONE);

						bottomProgress.setVisibility(View.VISIBLE);
						bottomMessageButton.setVisibility(View.GONE);
					}
				}
			});
	}

	/**
	 * Uses the application context for the connectivity check; without a network it shows a toast
	 * and finish() closes the whole screen rather than leaving an empty list.
	 */
	public void loadNextPage() {
		Boolean connected = new NetworkChecker(getApplicationContext()).isConnected();

		if (connected) {
			showLoadingState();
			loader.load();
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Its public void (View) signature is the form a layout android:onClick attribute needs.
	 */
	public void clearEditText(View v) {
		searchText.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			setSupportActionBar(toolbar);
			setTitle(R.string.search);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// get the shared preferences for later use
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing id_user preference gives 0.
		userId = sharedPreferences.getInt("id_user", 0);
		int inApp = sharedPreferences.getInt("in_app", 0);
		mode = 1;
		DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
		deviceId = deviceIdProvider.getDeviceId();
		appId = context.getResources().getString(R.string.ID_APP);

		searchButton = (Button) findViewById(R.id.b_search);
		searchText = (EditText) findViewById(R.id.eT_search);

		// tells the searchText to also trigger the search on IME_ACTION_SEARCH
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Returns true only for the search action, so any other editor action keeps its
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					handled = true;
				}
				return handled;
			}
		});

		// Focuses the query field and asks for the soft keyboard so typing can start at once.
		searchText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);

		optionsLayout = (LinearLayout) findViewById(R.id.lL_options);
		expandLayout = (LinearLayout) findViewById(R.id.lL_expand);

		progressLayout = (LinearLayout) findViewById(R.id.lL_progress);
		loadLayout = (LinearLayout) findViewById(R.id.lL_load);
		appsLayout = (RelativeLayout) findViewById(R.id.rL_apps);
		fullMessage = (TextView) findViewById(R.id.tV_message_full);
		bottomMessageButton = (Button) findViewById(R.id.b_message_bottom);
		fullProgress = (ProgressBar) findViewById(R.id.progress_full);
		bottomProgress = (ProgressBar) findViewById(R.id.progress_bottom);

		appsBox = (CheckBox) findViewById(R.id.cB_apps);
		gamesBox = (CheckBox) findViewById(R.id.cB_games);
		optionsGroup = (RadioGroup) findViewById(R.id.rG_options);
		freeBox = (CheckBox) findViewById(R.id.cB_free);
		chargeBox = (CheckBox) findViewById(R.id.cB_charge);
		watchfaceSwitch = (Switch) findViewById(R.id.sw_watchface);

		watchfaceSwitch.setChecked(false);
		watchfaceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With the watchface switch on, the apps and games checkboxes are hidden; turning
				// it off shows them again.
				if (buttonView.isChecked()) {
					appsBox.setVisibility(View.GONE);
					gamesBox.setVisibility(View.GONE);
				} else {
					appsBox.setVisibility(View.VISIBLE);
					gamesBox.setVisibility(View.VISIBLE);
				}
			}
		});

		ratingBar = (RatingBar) findViewById(R.id.rBar_user);

		expandIcon = (ImageView) findViewById(R.id.iV_expand);
		appList = (ListView) findViewById(R.id.lV_apps);

		// expand and collapse the options on click
		expandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel also hides the keyboard so the options are not covered by it.
				if (optionsExpanded == 0) {
					optionsExpanded = 1;
					expandIcon.setImageResource(R.drawable.ic_action_collapse);
					optionsLayout.setVisibility(View.VISIBLE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				} else {
					optionsExpanded = 0;
					expandIcon.setImageResource(R.drawable.ic_action_expand);
					optionsLayout.setVisibility(View.GONE);
				}
			}
		});

		// defines the app list
		int color = ContextCompat.getColor(this, R.color.materialLightBlue800);

		items = new ArrayList<>();
		// The adapter is given the same items list that startSearch clears and the item listeners
		// index into, so positions in the list match indices in items.
		adapter = new FavoriteAppsAdapter(appList, context, R.layout.list_item_app_v3, items, this, false, 0, color);
		appList.setAdapter(adapter);

		// sets up the top list item behaviour (long click)
		appList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// A long click always opens the menu, whatever the click preference says.
					selectedApp = items.get(position);
					showAppMenu(view, selectedApp);
					return true;
			}
		});

		// sets up the top list item behaviour (click)
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The preference is stored as a string and parsed here: "0", the default, opens
				// the menu, "1" opens details, "2" opens the store page, and any other integer
				// does nothing. A non-numeric value makes parseInt throw.
				int clickAction = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("item_click_list", "0"));
				selectedApp = items.get(position);
				AppActionHandler actionHandler = new AppActionHandler(context, selectedApp);

					switch (clickAction) {
						case 0:
							selectedApp = items.get(position);
							showAppMenu(view, selectedApp);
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
			}
		});

		appList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is visible
				if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore == false && endReached == false && firstPagePending == false) {
					loadingMore = true;
					loadNextPage();
				}
			}
		});

		// start the process when clicking on search
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The adapter is detached while it is cleared and then reattached, so the list
					// rebuilds from the emptied adapter before startSearch begins the new query.
					appList.setAdapter(null);
					adapter.clear();
					appList.setAdapter(adapter);
					startSearch();
			}
		});

		// try loading again if clicking on button
		bottomMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Retries with the current pageNumber and items kept, so a failed later page
					// is requested again without restarting the search.
					loadNextPage();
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
		// Only the toolbar home button is handled, by closing the screen; returning true marks
		// every item as consumed.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
