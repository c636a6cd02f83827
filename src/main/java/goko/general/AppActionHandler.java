/*
 * Runs the actions a list row offers for one AppInfo: a popup menu, the detail screen, the store
 * page and launching the installed app. The menu works through FavoritesStore for favourites,
 * through the store's setHide and setUnhide calls for hiding, and through ShareHelper for sharing.
 * openDetails places the icon in the static bitmaps map under a key it also puts in the intent, so
 * the detail screen can fetch it without the bitmap going through the intent itself.
 */
package goko.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import goko.general.c.AppInfo;
import goko.general.c.DeviceIdProvider;
import goko.ws2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * What can be done with one app of a list: its menu, the detail screen, its store page, starting it.
 */
public class AppActionHandler {
    /** Icons handed to the detail screen, by its "photo" extra. */
    public static Map<Integer, Bitmap> bitmaps = new HashMap<>();

    /**
     * Used for starting screens, toasts, preferences and package lookups.
     */
    private final Context context;
    private final AppInfo app;

    public AppActionHandler(Context context, AppInfo app) {
        this.context = context;
        this.app = app;
    }

    /** The app's menu on its row: details, store page, favourite, hide or unhide, share. */
    public void showMenu(View row, Activity activity) {
        final FavoritesStore store = new FavoritesStore(context);
        // Read once when the menu opens; the menu label and the click below both rely on this
        // value.
        final boolean favorite = store.contains(store.getFavorites(), app);
        PopupMenu popup = new PopupMenu(activity, row);
        // The item ids 0 to 4 are the cases of the switch below, so the two must change together.
        popup.getMenu().add(0, 0, 0, "Details");
        popup.getMenu().add(0, 1, 1, "Open in Google Play");
        popup.getMenu().add(0, 2, 2, favorite ? "Remove from favourites" : "Add to favourites");
        popup.getMenu().add(0, 3, 3, app.isHidden() ? "Unhide" : "Hide");
        popup.getMenu().add(0, 4, 4, "Share");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        openDetails();
                        break;
                    case 1:
                        openInMarket();
                        break;
                    case 2:
                        // Read fresh at click time, so changes saved since the menu opened are
                        // kept.
                        ArrayList<AppInfo> favorites = store.getFavorites();
                        if (favorite) store.remove(favorites, app);
                        else store.add(favorites, app);
                        break;
                    case 3:
                        setHidden(!app.isHidden());
                        break;
                    case 4:
                        new ShareHelper(context, app.getTitle(), app.getPackageName()).share();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void setHidden(final boolean hide) {
        // Falls back to 0 when the start screen never stored a user id.
        int userId = PreferenceManager.getDefaultSharedPreferences(context).getInt("id_user", 0);
        String deviceId = new DeviceIdProvider(context).getDeviceId();
        Callback<String> callback = new Callback<String>() {
            @Override
            public void success(String body, Response response) {
                // The local flag changes only after the server accepts the change, so after a
                // failure the row keeps its old state.
                app.setHidden(hide);
                Toast.makeText(context, app.getTitle() + (hide ? " is hidden." : " is shown again."), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        };
        if (hide) RestClient.create(context).setHide(userId, deviceId, app.getId(), callback);
        else RestClient.create(context).setUnhide(userId, deviceId, app.getId(), callback);
    }

    /** The detail screen, with the icon the list shows (an installed app's own icon). */
    public void openDetails() {
        Bitmap icon = null;
        ImageLoader loader = ImageLoader.getInstance();
        // An installed app has no icon URL, and an empty one would match every cached icon.
        List<Bitmap> cached = TextUtils.isEmpty(app.getIconUrl()) ? new ArrayList<Bitmap>()
                : MemoryCacheUtils.findCachedBitmapsForImageUri(app.getIconUrl(), loader.getMemoryCache());
        if (!cached.isEmpty()) {
            // The first cached bitmap for the icon URL is the one the list already displays.
            icon = cached.get(0);
        } else {
            try {
                Drawable drawable = context.getPackageManager().getApplicationIcon(app.getPackageName());
                // An installed app's icon that is not a BitmapDrawable leaves the icon null.
                if (drawable instanceof BitmapDrawable) icon = ((BitmapDrawable) drawable).getBitmap();
            } catch (PackageManager.NameNotFoundException e) {
                icon = null;
            }
        }
        // Key derived from the package name, so opening the same app again replaces its earlier
        // entry.
        int photo = app.getPackageName().hashCode();
        bitmaps.put(photo, icon);
        Intent intent = new Intent(context, AppActivity_v3.class);
        intent.putExtra("app", app);
        intent.putExtra("photo", photo);
        context.startActivity(intent);
    }

    public void openInMarket() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
    }

    public void openApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // An app without a launch entry is silently not opened.
        if (intent != null) context.startActivity(intent);
    }
}
