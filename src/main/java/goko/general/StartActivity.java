/*
 * Serves as a start screen that collects device, locale, time-zone and screen details in onCreate
 * and registers for cloud messaging when no registration id is stored. On every resume it sets up
 * in-app billing and, if the inventory query succeeds, writes "in_app" as 1 when any remove-ad
 * item is owned and 0 otherwise. Setup failure, a setup exception and a successful query each lead
 * to loadStart. loadStart starts the loader when online and, on Wi-Fi, passes the installed
 * applications through the filter. Offline, it shows a retry prompt. The isResumed flag is set in
 * onResume and cleared in onPause and onStop, and it gates both billing setup and loadStart.
 */
package goko.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import goko.general.c.AppInfo;
import goko.general.c.DeviceIdProvider;
import goko.general.c.DeviceInfo;
import goko.general.billing.BillingHelper;
import goko.general.billing.BillingResult;
import goko.general.billing.Inventory;
import goko.general.billing.InventoryListener;
import goko.general.billing.Purchase;
import goko.general.billing.SetupFinishedListener;
import goko.ws2.AppFilter;
import goko.ws2.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class StartActivity extends Activity{

	Intent playIntent;
	static JSONObject extraJson = new JSONObject();
	public static String packageName;
	String appId;
	String androidId, locale, scanResult, deviceName, densityName, deviceId;
	/**
	 * lastAppId is read from the "id_lastapp" preference in onCreate, and hourOffset is derived
	 * there from the default time zone.
	 */
	int versionCode = 0, sdkVersion = 0, retryCount, lastAppId, hourOffset;
	String logTag = "START";
	boolean removeAd1Owned = false, removeAd2Owned = false, removeAd3Owned = false, removeAd4Owned = false, removeAd5Owned = false; 
	Context context;
	TextView infoText;
	ProgressBar progressBar;
	Button ignoreButton, updateButton;
	BillingHelper billingHelper;
	/**
	 * The loader is built at field initialisation with this activity. loadStart starts it, and
	 * installedApps calls proceed on it.
	 */
	private StartLoader loader = new StartLoader(this);
	private ArrayList<AppInfo> appItems;
	private String networkInfo;
	int pendingCount = 0;
	private int attemptCount = 0;
	/**
	 * True between onResume and the next onPause or onStop. loadStart does nothing while it is
	 * false, so a billing callback that arrives after the activity is paused touches neither the
	 * loader nor the views.
	 */
	boolean isResumed = false;
	/**
	 * Selects what the update button does: 0 opens the store page, and 1, set by loadStart when
	 * offline, restarts this activity.
	 */
	int updateAction = 0;
	String registrationId;
	GoogleCloudMessaging gcm;
	String gcmSenderId = "YOUR_GCM_SENDER_ID";
	private AppFilter scanner;

	/**
	 * Stores the density name on every call, but computes the "size_v1" bucket only while the
	 * stored value is still 0. A densityDpi value not listed in the switch leaves densityName as
	 * it was, which is null on the first call.
	 */
	private void saveScreenInfo(Context context) {
		//Calculate Device Screen Size
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			densityName = "ldpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densityName = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			densityName = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densityName = "xhdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			densityName = "xxhdpi";
			break;
		case DisplayMetrics.DENSITY_TV:
			densityName = "tvdpi";
			break;
		case DisplayMetrics.DENSITY_400:
			densityName = "400";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			densityName = "xxxhdpi";
			break;
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("density", densityName);
		editor.apply();

		// A stored 0 means the bucket has not been computed yet. Once it is stored as 320, 600 or
		// 720, later launches skip the measurement.
		int currentSize = sharedPreferences.getInt("size_v1", 0);

		if (currentSize == 0) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			int widthPixels;
			int heightPixels;
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dispMetrics = new DisplayMetrics();
			display.getMetrics(dispMetrics);
			widthPixels = dispMetrics.widthPixels;
			heightPixels = dispMetrics.heightPixels;
			// includes window decorations (statusbar bar/menu bar)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				try {
					widthPixels = (Integer) Display.class
						.getMethod("getRawWidth").invoke(display);
					heightPixels = (Integer) Display.class
						.getMethod("getRawHeight").invoke(display);
						
				} catch (Exception ignored) {
				}
			// includes window decorations (statusbar bar/menu bar)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				try {
					Point realSize = new Point();
					Display.class.getMethod("getRealSize", Point.class)
						.invoke(display, realSize);
					widthPixels = realSize.x;
					heightPixels = realSize.y;
			
				} catch (Exception ignored) {
			
				}
		
			// A reflective call that produced 0 falls back to the metrics size, so the dp division
			// below never works on zero pixels.
			if (widthPixels == 0) widthPixels = dispMetrics.widthPixels;
			if (heightPixels == 0) heightPixels = dispMetrics.heightPixels;
			display.getMetrics(dispMetrics);
			float scale = dispMetrics.density;
			// For example, 1080x1920 pixels at density 3.0 gives 360x640 dp, so the smallest width
			// is 360 and the bucket is 320. 1600x2560 pixels at density 2.0 gives 800 dp, so the
			// bucket is 720.
			float widthDp = widthPixels / scale;
			float heightDp = heightPixels / scale;
			float smallestWidthDp = Math.min(widthDp, heightDp);

			// Buckets by the smaller dp dimension: 720 and above, 600 to 719, and everything
			// smaller stored as 320.
			if(smallestWidthDp >= 720) edit.putInt("size_v1",720);
			else if(smallestWidthDp >= 600) edit.putInt("size_v1",600);
			else edit.putInt("size_v1", 320);

			edit.apply();

		}
	}

	/**
	 * Does nothing unless the activity is resumed. Online, it starts the loader first and then,
	 * only on Wi-Fi and when the package is not "goko.gcs", scans installed applications,
	 * swallowing any exception from the scan. Offline, it hides the progress bar and the ignore
	 * button and turns the update button into a retry that restarts the activity.
	 */
	final void loadStart() {
		NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
		Boolean isOnline = networkChecker.isConnected();
		if (isOnline && isResumed) {
			loader.start();
			ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A device without a Wi-Fi radio has no Wi-Fi network info.
			boolean wifiConnected = wifi != null && wifi.isConnected();

			// packageName is the static field filled in onCreate, so it is set before any billing
			// callback reaches this point.
			if (wifiConnected && !packageName.equals("goko.gcs")) {
				try {
					List<ApplicationInfo> applications = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
					installedApps(applications);
				} catch (Exception e) {}
			}
		} else {
			if (isResumed) {
				updateAction = 1;
				progressBar.setVisibility(View.GONE);
				ignoreButton.setVisibility(View.GONE);
				infoText.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.VISIBLE);
				infoText.setText(context.getResources().getText(R.string.no_internet) + "\n" + "\n" + context.getResources().getText(R.string.check_internet));
				updateButton.setTextColor(context.getResources().getColor(R.color.black));
				updateButton.setText("RETRY");
			}
		}
	}

	/**
	 * A non-null filter result is kept in scanResult and lets the loader proceed. With null, the
	 * loader is not told to proceed.
	 */
	private void installedApps(List<ApplicationInfo> list) {
		scanResult = scanner.filterApps(list);
		if (scanResult != null) loader.proceed();
	}

	/**
	 * Sets "in_app" to 1 if any of the five remove-ad items is owned, else 0. A failed query
	 * returns before writing "in_app" or calling loadStart.
	 */
	InventoryListener inventoryListener = new InventoryListener()
	{
			@Override
			public void onQueryInventoryFinished(BillingResult result, Inventory inv)
		{
			Log.d(logTag, "Query inventory finished."); 

			// Is it a failure?
			if (billingHelper == null || result.isFailure()) {
				return;
			}

			Log.d(logTag, "Query inventory was successful.");
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			Purchase purchase1 = inv.getPurchase("remove.ad.1");
			Purchase purchase2 = inv.getPurchase("remove.ad.2");
			Purchase purchase3 = inv.getPurchase("remove.ad.3");
			Purchase purchase4 = inv.getPurchase("remove.ad.4");
			Purchase purchase5 = inv.getPurchase("remove.ad.5");
			// A missing purchase comes back as null, so each flag means the item is owned, and the
			// five flags together decide the "in_app" value.
			removeAd1Owned = (purchase1 != null);
			removeAd2Owned = (purchase2 != null);
			removeAd3Owned = (purchase3 != null);
			removeAd4Owned = (purchase4 != null);
			removeAd5Owned = (purchase5 != null);

			if (removeAd1Owned || removeAd2Owned || removeAd3Owned || removeAd4Owned || removeAd5Owned) {
				editor.putInt("in_app", 1);
				Log.d(logTag, "User is PREMIUM");
			} else {
				editor.putInt("in_app", 0);
				Log.d(logTag, "User is NOT PREMIUM");
			}
			editor.apply();
			Log.d(logTag, "loadStart() - 3");
			loadStart();
		}
	};

	/**
	 * Registers with cloud messaging off the main thread. onCreate calls this only when no
	 * "gcmRegId" is stored.
	 */
	public void registerGcm() {   
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					registrationId = gcm.register(gcmSenderId);
					msg = "Device registered, registration ID=" + registrationId;
					Log.i("GCM", msg);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {	
				// Only a non-empty id is persisted, so a failed registration leaves the preference
				// empty.
				if (!registrationId.equals("")) {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("gcmRegId", registrationId);
					editor.apply();
				}
			}
		}.execute(null, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_start);
		context = this;
		appItems = new ArrayList<>();
		scanner = new AppFilter(context);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Missing preference defaults to 0.
		lastAppId = sharedPreferences.getInt("id_lastapp", 0);
		DeviceIdProvider deviceIdProvider = new DeviceIdProvider(context);
		deviceId = deviceIdProvider.getDeviceId();
		appId = context.getResources().getString(R.string.ID_APP);
		packageName = getApplicationContext().getPackageName();

		// sdkVersion is assigned inside the try after the package lookup, so it stays 0 if
		// NameNotFoundException is thrown.
		try {
			versionCode = getPackageManager()
				.getPackageInfo(getPackageName(), 0).versionCode;
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceName = deviceInfo.getDeviceName();
		networkInfo = deviceInfo.getNetworkInfo(context);

		locale = String.valueOf(Locale.getDefault());
		String timeZoneName = String.valueOf(TimeZone.getDefault());
		// getRawOffset is the standard offset in milliseconds and leaves daylight saving out.
		int timeZoneOffset = TimeZone.getDefault().getRawOffset();
		String timeZoneOffsetString = String.valueOf(timeZoneOffset);
		int	timeZoneOffsetInt = timeZoneOffset / (60 * 60 * 1000);
		// TimeUnit conversion truncates toward zero, so UTC+5:30 gives 5 hours and UTC-3:30 gives
		// -3 hours.
		int hourOffsetTemp = Math.round(TimeUnit.HOURS.convert(timeZoneOffset, TimeUnit.MILLISECONDS));
		// positive zone offsets are wrapped around 24 hours
		hourOffset = (hourOffsetTemp > 0 ? 24 : 0) - hourOffsetTemp;

		infoText = (TextView) findViewById(R.id.tV_info);
		ignoreButton = (Button) findViewById(R.id.b_ignore_message);
		updateButton = (Button) findViewById(R.id.b_update);
		LinearLayout progressLayout = (LinearLayout) findViewById(R.id.lL_progress);
		progressBar = (ProgressBar) findViewById(R.id.pB_load);

		// Starts playIntent and closes this screen.
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(playIntent);
				finish();
			}
		}); 

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With updateAction 0 this opens the store page; with 1, set by loadStart when
				// offline, it restarts this activity with the same intent and no animation.
				if (updateAction == 0) {
					String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} else {
					if (updateAction == 1) {
						Intent intent = getIntent();
						// Suppressing transitions both before and after finish, together with
						// FLAG_ACTIVITY_NO_ANIMATION, makes the restart with the same intent
						// appear in place.
						overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						finish();
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
				}
			} 
		});

		registrationId = sharedPreferences.getString("gcmRegId", "");
		// Registration runs only when no id is stored, so a successful id is requested once and
		// then reused.
		if (registrationId.equals("")) registerGcm(); 
		// Uses the activity context so getWindowManager in saveScreenInfo refers to this
		// activity's display.
		saveScreenInfo(context);
		String base64EncodedPublicKey = getResources().getString(R.string.key);
		// The helper must exist before onResume, which calls startSetup on it.
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		Log.d(logTag, "onPause:" + String.valueOf(isResumed));
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume:" + String.valueOf(isResumed));
		// isResumed keeps billing setup to once per resume; onPause and onStop clear it. Setup
		// failure, an exception, and a successful inventory query all go on to loadStart.
		if (!isResumed) {
			isResumed = true;
			try {
				// The listener chooses the next step: a failed setup goes straight to loadStart,
				// and a successful one queries the inventory, whose listener then calls loadStart.
				billingHelper.startSetup(new SetupFinishedListener() {
						@Override
						public void onSetupFinished(BillingResult result) {
							if (!result.isSuccess()) {
								Log.d(logTag, "Problem setting up In-app Billing: " + result);
								Log.d(logTag, "loadStart() - 1");
								loadStart();
							}
							else {
								Log.d(logTag, "In-app Billing is set up OK");
								billingHelper.queryInventoryAsync(inventoryListener);
							}
						}
					});     	
	 		} catch (Exception e) {
				e.printStackTrace();
				Log.d(logTag, "Exception");
				Log.d(logTag, "loadStart() - 2");
				loadStart();
			}	
		}    
	}

	@Override
	public void onStop() {
		// Mirrors onPause so a stopped activity also re-runs setup when it comes back.
		super.onStop();
		isResumed = false;
		Log.d(logTag, "onStop: " + String.valueOf(isResumed));
	}
}
