/*
 * Shows details for one app passed in as a serialized "app" extra, with action bar items to watch
 * its video, share it, uninstall it and mark it as a favorite. onCreate copies the app's fields.
 * onResume checks whether the package is installed and invalidates the menu, so
 * onCreateOptionsMenu rebuilds the items from the fresh isInstalled value. Favorites live in
 * FavoritesStore, which is read again both when the menu is built and on each toggle.
 */
package goko.general;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import goko.general.c.AppInfo;
import goko.ws2.MainActivity;
import goko.ws2.R;

import java.util.ArrayList;

public class AppActivity_v4 extends AppCompatActivity {

	private Context context = this;
	private Menu menu;
	private AppInfo app;
	private int appId, category;
	private String videoId;
	private boolean isInstalled;
	private String packageName, appTitle, description;
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_activity_v4);

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		    setSupportActionBar(toolbar);
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = getIntent();
		// The extra must hold an AppInfo; its fields are copied once here and the copies are used
		// by the menu and the actions.
		app = (AppInfo)intent.getSerializableExtra("app");
		appId = app.getId();
		packageName = app.getPackageName();
		category = app.getCategory();
		appTitle = app.getTitle();
		description = app.getDescription();
		videoId = app.getYoutubeId();
		
		setTitle(appTitle);
	}

	

	  /**
	   * Is the given package installed?
	   */
	  private static boolean isPackageInstalled(String packageName, Context c) {
	    // Asking for the package info serves as the test, since getPackageInfo throws
	    // NameNotFoundException when the package is not on the device.
	    PackageManager pm = c.getPackageManager();
	    try {
	      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	    } catch (PackageManager.NameNotFoundException e) {
	      return false;
	    }
	    return true;
	  }

	  

	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 this.menu = menu;
		 // White is used to tint the video, uninstall and share icons.
		 int color = context.getResources().getColor(R.color.white);
		// Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.app_activity, menu);
	        // If a youtube video exists put a menuitem player on the actionbar
	        if (videoId != null && !videoId.equals("null") && !videoId.equals(""))
			{
	    		// The video item is shown only when videoId is non-null and is neither the text
	    		// "null" nor empty.
	    		MenuItem menuItem = menu.findItem(R.id.menu_youtube);
	    		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_action_play2);
	    		// SRC_IN paints the icon solid white while keeping its transparency.
	    		drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
	   	 		menuItem.setIcon(drawable);
	   	 		menuItem.setVisible(true);
			}
	        // If the app is installed put a trash on the actionbar
			MenuItem menuItem = menu.findItem(R.id.menu_uninstall);
			// isInstalled is set in onResume; the invalidateOptionsMenu call there brings this
			// method back with the current value.
			if (isInstalled)
			{
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_delete);
				drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
				drawable.setAlpha(255);
				menuItem.setIcon(drawable);
				menuItem.setVisible(true);
			}
			else
				menuItem.setVisible(false);
	        // Put a share button on the actionbar
			MenuItem menuItem2 = menu.findItem(R.id.menu_share);
			Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.ic_action_share2);
			// SRC_ATOP draws white over the icon's visible pixels only.
			drawable2.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
			menuItem2.setIcon(drawable2);
			FavoritesStore store = new FavoritesStore(context);
			ArrayList<AppInfo> favoritesList = store.getFavorites();
			MenuItem menuFavo = menu.findItem(R.id.menu_favo);
			// The star's initial state comes from the stored favorites, not from anything held by
			// this activity.
			if (store.contains(favoritesList, app))
				updateFavoriteIcon(menuFavo, true);
			else
				updateFavoriteIcon(menuFavo, false);
			
	        return true;
	    }
	 
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        
	        switch (id) {
	        case R.id.menu_share:
	        	ShareHelper share = new ShareHelper(context, appTitle, packageName);
	        	share.share();
	            break;
	        case R.id.menu_youtube:
				String youTube = "https://www.youtube.com/watch?v=";
				youTube += videoId;
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(youTube));
				context.startActivity(i);
	            break;
	        case R.id.menu_uninstall:
	          // Opens the system uninstall screen for this package; when the user comes back,
	          // onResume rechecks installation.
	          Uri uri = Uri.parse("package:" + app.getPackageName());
	          startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri));
	            break;
	        case R.id.menu_favo:
	        	toggleFavorite(item);
	        	break;
	    	case android.R.id.home:
	    		Intent starter = new Intent(getApplicationContext(), MainActivity.class);
	    		
	    		// Go back to the main screen in a fresh task and close this activity
	    		starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    		startActivity(starter);
	    		finish();
	    		break;
	        default:
	            break;
	        }

	        // Every item, the unhandled ones included, reports itself as handled.
	        return true;
	    }
	 
	 /**
	  * The list is read from the store each time, so the toggle works on the current stored state
	  * and the icon is updated to match.
	  */
	 private void toggleFavorite(MenuItem menuFavo) {
		 FavoritesStore store = new FavoritesStore(context);
		 ArrayList<AppInfo> favoritesList = store.getFavorites();
		 
		 if (store.contains(favoritesList, app)) {
			 store.remove(favoritesList, app);
			 updateFavoriteIcon(menuFavo, false);
		 } else {
			 store.add(favoritesList, app);
			 updateFavoriteIcon(menuFavo, true);
		 }
	 }
	 
	 /**
	  * Picks the filled icon for a favorite and the empty one otherwise; unlike the other icons,
	  * these are not tinted.
	  */
	 private void updateFavoriteIcon(MenuItem menuFavo, boolean isEnabled) {
		int color = context.getResources().getColor(R.color.white);
		Drawable drawable2;
		if (isEnabled)
			drawable2 = ContextCompat.getDrawable(context,R.drawable.ic_favo_app);
		else
			drawable2 = ContextCompat.getDrawable(context, R.drawable.ic_favo_app_no);

		menuFavo.setIcon(drawable2);
	 }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    // Rechecked on every resume, and the menu rebuilt, so the uninstall icon is current after
	    // returning from the uninstall screen.
	    isInstalled = isPackageInstalled(packageName, context);
	    invalidateOptionsMenu();
	  }	 
	 
}
