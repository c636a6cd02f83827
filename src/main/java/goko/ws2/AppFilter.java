package goko.ws2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import goko.general.c.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed apps that carry a wear app: those whose manifest meta-data holds the wear
 * key. System apps are left out.
 */
public class AppFilter {
    static final String WEAR_KEY = "com.google.android.wearable.beta.app";
    private final Context context;

    public AppFilter(Context context) {
        this.context = context;
    }

    public List<AppInfo> filter(List<ApplicationInfo> packages) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : packages) {
            if (isWearApp(info)) apps.add(new AppInfo(info.packageName, info.loadLabel(pm).toString()));
        }
        return apps;
    }

    /** The wear apps' package names joined with commas, or null when there are none. */
    public String filterApps(List<ApplicationInfo> packages) {
        StringBuilder result = new StringBuilder();
        for (ApplicationInfo info : packages) {
            if (!isWearApp(info)) continue;
            if (result.length() > 0) result.append(',');
            result.append(info.packageName);
        }
        return result.length() == 0 ? null : result.toString();
    }

    private static boolean isWearApp(ApplicationInfo info) {
        return info.metaData != null && info.metaData.containsKey(WEAR_KEY)
                && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }
}
