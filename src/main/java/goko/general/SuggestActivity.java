/*
 * Lets the user suggest an app by typing, pasting or sharing a Google Play details URL. submitUrl
 * rejects empty input, text that is not a web URL, offline use and non-Play URLs, each time with a
 * toast and by re-enabling the send button. Accepted input is reduced to the id parameter in
 * urlInput, after which refreshList clears the adapter and hands off to the SuggestSender built
 * with this activity. Taps and long presses on listed apps index into the shared apps list, and
 * the "item_click_list" preference chooses what a tap does.
 */
package goko.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import goko.general.b.FavoriteAppsAdapter;
import goko.general.c.AppInfo;
import goko.general.c.DeviceIdProvider;
import goko.ws2.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestActivity extends ActionBarActivity {
	
	/**
	 * Assigned at field initialisation, so it already refers to this activity when onCreate and
	 * the listeners use it.
	 */
	Context context = this;
	private Activity activity;
	String locale;
	private Toolbar toolbar;
	EditText urlEditText;
	ListView appListView;
	FavoriteAppsAdapter adapter;
	private InputMethodManager inputManager;
	ArrayList<AppInfo> apps;
	String appId;
	static String deviceId;
	Button sendButton;
	private String[] drawerItems;
	/**
	 * Holds text to place in the URL field. Both places that consume it reset it to empty right
	 * away.
	 */
	private String pendingText = "";
	public int userId, userStatus;
	public String username, urlInput;
    /**
     * The sender is built with this activity and is triggered from refreshList after a URL is
     * accepted.
     */
    private SuggestSender sender = new SuggestSender(this);

	/**
	 * Reads "item_click_list" as a string, defaulting to "0", and parses it: 0 shows the app menu,
	 * 1 opens details and 2 opens the market page. Other numbers fall through the switch and do
	 * nothing.
	 */
	final void handleItemClick(View v, AppInfo app) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String clickSetting = sharedPreferences.getString("item_click_list", "0");
		int clickAction = Integer.parseInt(clickSetting);
		AppActionHandler actionHandler = new AppActionHandler(context, app);
		switch (clickAction) {
		case 0:
			showAppMenu(v, app);
			break;
		case 1:
			actionHandler.openDetails();
			this.onStop();
			break;
		case 2:
			actionHandler.openInMarket();
			this.onStop();
			break;
		}
	}
	/**
	 * matches() requires the whole string to fit Patterns.WEB_URL, so surrounding text makes the
	 * input invalid.
	 */
	private static boolean isValidUrl(String url) {
		Pattern p = Patterns.WEB_URL;
	    Matcher m = p.matcher(url);
	    return m.matches();
	}
	/**
	 * Disables the send button first to block repeat submissions. Every rejecting branch
	 * re-enables it, while the accepted path leaves it disabled here.
	 */
	final void submitUrl() {
		sendButton.setEnabled(false);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		userId = sharedPreferences.getInt("id_user", 0);
		userStatus = sharedPreferences.getInt("status", 0);
		username = sharedPreferences.getString("username", "");   
		NetworkChecker networkChecker = new NetworkChecker(context);
		Boolean isOnline = networkChecker.isConnected();
		urlInput = String.valueOf(urlEditText.getText()); 
		boolean validUrl = isValidUrl(urlInput);

		if (!urlInput.equals("")) {
			if (validUrl) {

				if (isOnline) {
					// Both sides are lower-cased, so the Play path check ignores case, while the
					// id is later taken from the original-case input.
					String lowerCaseUrl = "play.google.com/store/apps/details?id=".toLowerCase();
					String lowerCaseUrlInput = urlInput.toLowerCase();
				
					if (lowerCaseUrlInput.contains(lowerCaseUrl)) {
						// keep only the package name from the id parameter
						StringTokenizer tokenizer = new StringTokenizer(urlInput, "&");
						urlInput = tokenizer.nextToken();
						tokenizer = new StringTokenizer(urlInput, "=");
						urlInput = tokenizer.nextToken();
						urlInput = tokenizer.nextToken();
						refreshList();
					} else {
						Toast.makeText(context, "This isn't a valid Google Play url.", Toast.LENGTH_SHORT).show();
						sendButton.setEnabled(true);
					}
				} else {
					Toast.makeText(context, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
					sendButton.setEnabled(true);
				}

			} else {
				Toast.makeText(context, "This isn't an valid url.", Toast.LENGTH_SHORT).show();
				sendButton.setEnabled(true);
			}
		} else {
			Toast.makeText(context, getString(R.string.check_textfield), Toast.LENGTH_SHORT).show();
			sendButton.setEnabled(true);	
		}
	}
 
	/**
	 * The menu is shown only when online, otherwise a no-internet toast appears.
	 */
	final void showAppMenu(View v, AppInfo app) {
		NetworkChecker networkChecker = new NetworkChecker(context);
		Boolean isOnline = networkChecker.isConnected();
		if (isOnline) {
			AppActionHandler appActionHandler = new AppActionHandler(context, app);
			appActionHandler.showMenu(v, this);
		}	else Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the shown apps and calls send whatever the connectivity. It then hides the list when
	 * online, or shows a no-internet toast when offline.
	 */
	private void refreshList() {
		NetworkChecker networkChecker = new NetworkChecker(context);
		Boolean isOnline = networkChecker.isConnected();
		adapter.clear();	
		sender.send();
		if (isOnline) {
			appListView.setVisibility(View.GONE);
		} else { 
			Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		activity = this;
		toolbar =(Toolbar) findViewById(R.id.toolbar);

		// The toolbar is optional in the layout. Without it no support action bar is set and the
		// up arrow is not shown.
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		locale = String.valueOf(Locale.getDefault());
		drawerItems = getResources().getStringArray(R.array.drawer_array);
		// Uses the sixth drawer entry as the screen title, so the array needs at least six items.
		setTitle(drawerItems[5]);
		DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
		deviceId = deviceIdProvider.getDeviceId();
		appId = context.getResources().getString(R.string.ID_APP);
		appListView = (ListView) findViewById(R.id.lV_apps);
		appListView.setVisibility(View.GONE);
		apps = new ArrayList<AppInfo>();
		int ic_background = context.getResources().getColor(R.color.materialLightBlue);
		// The adapter wraps the same apps list that the click listeners index by position, so the
		// list and adapter must stay in step.
		adapter = new FavoriteAppsAdapter(appListView, context, R.layout.list_item_app_v3, apps, activity, false, 0, ic_background);
		appListView.setAdapter(adapter);

		appListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
				AppInfo app = apps.get(position);
				showAppMenu(v, app);
				return true; 
			}
		});

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				AppInfo app = apps.get(position);
				handleItemClick(v, app);
		    }
		});
				
		urlEditText = (EditText) findViewById(R.id.eT_urlapp);
		urlEditText.requestFocus();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(urlEditText, InputMethodManager.SHOW_IMPLICIT);
		// pendingText is still empty here on a fresh create. A shared text is applied below
		// instead.
		urlEditText.setText(pendingText);
		pendingText = "";
		sendButton = (Button) findViewById(R.id.b_send);
		
		// The keyboard's Go action submits just like the send button. Other actions return false
		// and keep their default handling.
		urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					submitUrl();
					handled = true;
				}
				return handled;
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitUrl();
			}
		});

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// A plain-text share only pre-fills the field. The user still has to submit it.
		if (Intent.ACTION_SEND.equals(action) && intent.hasExtra(Intent.EXTRA_TEXT) && type!=null && type.equals("text/plain")) {
			pendingText = intent.getStringExtra(Intent.EXTRA_TEXT);
			urlEditText.setText(pendingText);
			pendingText = "";
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		// Returns true for every item. Only the home item does anything, closing this screen.
		return true;
	}
}
