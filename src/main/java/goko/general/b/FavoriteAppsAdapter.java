package goko.general.b;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import goko.general.FavoritesStore;
import goko.general.c.AppInfo;
import goko.ws2.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Rows of apps (icon, title, developer, rating, price or free), marked when the app is a favourite
 * or installed. The icon sits on the screen's colour.
 */
public class FavoriteAppsAdapter extends ArrayAdapter<AppInfo> {
    /** Icons stay in memory, where the detail screen's icon is taken from. */
    private static final DisplayImageOptions ICONS = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    private final int layout;
    private final int color;
    private final Set<String> favorites = new HashSet<>();
    private final Set<String> installed = new HashSet<>();

    /** The rows need only the layout, the apps and the colour of the callers' arguments. */
    public FavoriteAppsAdapter(ListView list, Context context, int layout, ArrayList<AppInfo> apps, Activity activity,
                               boolean flag, int specialMode, int color) {
        super(context, layout, apps);
        this.layout = layout;
        this.color = color;
        refresh();
    }

    /** Rereads the favourites and the installed apps. */
    public void refresh() {
        favorites.clear();
        for (AppInfo app : new FavoritesStore(getContext()).getFavorites()) favorites.add(app.getPackageName());
        installed.clear();
        for (ApplicationInfo info : getContext().getPackageManager().getInstalledApplications(0)) installed.add(info.packageName);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        AppInfo app = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.iV_icon);
        icon.setBackgroundColor(color);
        if (app.getIconUrl().isEmpty()) {
            try {
                icon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(app.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageDrawable(null);
            }
        } else {
            ImageLoader.getInstance().displayImage(app.getIconUrl(), icon, ICONS);
        }
        ((TextView) row.findViewById(R.id.tV_title)).setText(app.getTitle());
        show(row, R.id.tV_creator, app.getCreator(), true);
        show(row, R.id.tV_app_rating, String.format(Locale.US, "%.1f (%d)", app.getRating(), app.getRatingCount()), true);
        show(row, R.id.tV_price, app.isFree() ? "FREE" : app.getPrice() + " US$", true);
        show(row, R.id.tV_favorite, "FAVOURITE", favorites.contains(app.getPackageName()));
        show(row, R.id.tV_installed, "INSTALLED", installed.contains(app.getPackageName()));
        return row;
    }

    /** The small row has the icon and the title only. */
    private static void show(View row, int id, String text, boolean visible) {
        TextView view = (TextView) row.findViewById(id);
        if (view == null) return;
        view.setText(text);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
