/*
 * Scans installed packages on a background thread for apps of one device kind and hands the sorted
 * list to a listener on the main thread. doInBackground chooses a collector from the constant
 * stackCompatId. The metadata collectors walk the supplied ApplicationInfo list, skip system apps,
 * and keep each package whose manifest metadata has a marker key. The TV and VR collectors instead
 * ask the PackageManager for main activities in a given category. VR results from two categories
 * are merged by package with their device values summed, and every result is sorted by the first
 * letter of its name before onPostExecute delivers it.
 */
package goko.app.util;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import goko.app.interfaces.AppsFinderAsyncTaskListener;
import goko.app.model.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class AppsFinderAsyncTask extends AsyncTask<Void,Void,List<App>> {
    private static final String IDENTIFIER_CARDBOARD = "com.google.intent.category.CARDBOARD";
    private static final String IDENTIFIER_DAYDREAM = "com.google.intent.category.DAYDREAM";
    private static final String IDENTIFIER_GEAR_VR = "com.samsung.android.vr.application.mode";
    private static final String IDENTIFIER_AR = "com.google.ar.version.major";
    private static final String IDENTIFIER_AR_UNITY = "unity.tango-enable";
    private static final String IDENTIFIER_WEAR = "com.google.android.wearable.beta.app";
    private static final String IDENTIFIER_AUTO = "com.google.android.gms.car.application";
    private final AppsFinderAsyncTaskListener mAppsFinderAsyncTaskListener;
    private static final String SYSTEM_PACKAGE_NAME = "android";
    /**
     * Store id given to every App that the collectors build.
     */
    private static final int STORE_GOKO = 1;
    private static final int STACK_COMPAT_WEAR = 5;
    private static final int STACK_COMPAT_TV = 6;
    private static final int STACK_COMPAT_AUTO = 7;
    private static final int STACK_COMPAT_VR = 8;
    private static final int STACK_COMPAT_AR = 9;
    /**
     * The VR device values are added together in mergeVrApps, so an app found in both VR
     * categories ends up with 2 + 4 = 6.
     */
    private static final int STACK_COMPAT_VR_CARDBOARD = 2;
    private static final int STACK_COMPAT_VR_DAYDREAM = 4;
    // Kind of store this build collects apps for
    private static final int stackCompatId = STACK_COMPAT_WEAR;
    /**
     * Read only by the metadata collectors, which skip any entry whose metaData is null. The TV
     * and VR collectors query mPackageManager instead.
     */
    private final List<ApplicationInfo> mPackages;
    private final PackageManager mPackageManager;
    /**
     * Used together with device on the VR path. When collect is false and device is nonzero, only
     * that one category is scanned.
     */
    private final boolean collect;
    private final int device;

    public AppsFinderAsyncTask(List<ApplicationInfo> mPackages, PackageManager mPackageManager,
                               AppsFinderAsyncTaskListener appsFinderAsyncTaskListener, boolean collect, int device) {
        this.mPackages = mPackages;
        this.mPackageManager = mPackageManager;
        mAppsFinderAsyncTaskListener = appsFinderAsyncTaskListener;
        this.collect = collect;
        this.device = device;
    }

    @Override
    protected void onPostExecute(List<App> apps) {
        // Runs on the main thread after doInBackground. The listener is called even when the list
        // is empty.
        mAppsFinderAsyncTaskListener.simpleCallBack(apps);
    }

    @Override
    protected List<App> doInBackground(Void... params) {
        List<App> apps = new ArrayList<>();
        // stackCompatId is a compile-time constant set to STACK_COMPAT_WEAR, so this switch takes
        // the wear case.
        switch (stackCompatId) {
            case STACK_COMPAT_AUTO:
                apps.addAll(autoAppsCollector());
                break;
            case STACK_COMPAT_VR:
                // A single category is scanned only when not collecting and a device is given. A
                // device value other than 2 or 4 leaves the list empty.
                if(!collect && device != 0) {
                    switch (device) {
                        case STACK_COMPAT_VR_CARDBOARD:
                            apps.addAll(vrAppsCollector(IDENTIFIER_CARDBOARD,STACK_COMPAT_VR_CARDBOARD));
                            break;
                        case STACK_COMPAT_VR_DAYDREAM:
                            apps.addAll(vrAppsCollector(IDENTIFIER_DAYDREAM,STACK_COMPAT_VR_DAYDREAM));
                            break;
                    }
                    break;
                }
                // Otherwise both categories are scanned in full, and their results are merged
                // below.
                List<App> listAppsOne = vrAppsCollector(IDENTIFIER_CARDBOARD,STACK_COMPAT_VR_CARDBOARD);
                List<App> listAppsTwo = vrAppsCollector(IDENTIFIER_DAYDREAM,STACK_COMPAT_VR_DAYDREAM);
                // Gear VR apps are collected, but only the cardboard and daydream lists are merged
                gearVrAppsCollector(4);
                apps = mergeVrApps(listAppsOne,listAppsTwo);
                break;

            case STACK_COMPAT_AR:
                apps.addAll(arAppsCollector());
                break;
            case STACK_COMPAT_TV:
                // The leanback query runs only on Lollipop and later. Older releases get an empty
                // list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    apps.addAll(tvAppsCollector());
                }
                break;
            case STACK_COMPAT_WEAR:
                apps.addAll(wearAppsCollector());
                break;
            default:
                break;
        }

        // WE SORT ALL LIST
        Collections.sort(apps, new MyComparator());


        return apps;
    }

    /**
     * Keeps the cardboard order and adds each daydream match's device value to the cardboard
     * entry. For example, a package found in both lists appears once with device 6. Daydream-only
     * apps are then appended with device 4.
     */
    private List<App> mergeVrApps(List<App> listAppsOne, List<App> listAppsTwo) {
        List<App> vrApps = new ArrayList<>();
        for(App appOne : listAppsOne){
            int listItem = isInList(listAppsTwo,appOne.getPackageApp());
            if(listItem >= 0) {
                int device = appOne.getDevice();
                appOne.setDevice(device + listAppsTwo.get(listItem).getDevice());
                // removeAppFromList edits listAppsTwo in place and returns the same list. Matched
                // packages are gone from it, so the final addAll appends only the unmatched
                // daydream apps.
                listAppsTwo = removeAppFromList(listAppsTwo, listAppsTwo.get(listItem).getPackageApp());
            }
            vrApps.add(appOne);
        }
        vrApps.addAll(listAppsTwo);
        return vrApps;
    }

    /** -------------------------------------------- APPS COLLECTORS --------------------------------------------**/

    private List<App> wearAppsCollector() {
        List<App> apps = new ArrayList<>();
        for (final ApplicationInfo appInfo : mPackages) {
            if (appInfo.metaData != null) {
                // The metadata keys are copied into a map only to test whether the marker key is
                // present. Its value is never read.
                LinkedHashMap linkedhashmap = new LinkedHashMap<>();
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Iterator<String> iterator = bundle.keySet().iterator();
                    while (iterator.hasNext()) {
                        String hash = iterator.next();
                        linkedhashmap.put(hash, bundle.get(hash));
                    }
                    // Preinstalled system apps are left out even when they carry the wear marker.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (linkedhashmap.containsKey(IDENTIFIER_WEAR)) {
                            String appName = appInfo.loadLabel(mPackageManager).toString();
                            App mApp = new App(STORE_GOKO, appName, appInfo.packageName);
                            apps.add(mApp);
                        }
                    }
                }
            }
        }
        return apps;
    }

    private List<App> tvAppsCollector() {

        List<App> apps = new ArrayList<>();
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        // Unlike the metadata collectors, this asks the package manager for main activities in the
        // leanback launcher category, and it does not exclude system apps.
        mainIntent.addCategory("android.intent.category.LEANBACK_LAUNCHER");
        List pkgAppsList = mPackageManager.queryIntentActivities(mainIntent, 0);
        for(int i =0; i < pkgAppsList.size(); i++){
            ResolveInfo appInfo = (ResolveInfo) pkgAppsList.get(i);
            ActivityInfo activityInfo = appInfo.activityInfo;
            String appName = appInfo.loadLabel(mPackageManager).toString();
            App mApp = new App(STORE_GOKO, appName, activityInfo.packageName);
            apps.add(mApp);
        }
        return apps;
    }

    private List<App> vrAppsCollector( String category, int device) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(category);
        List<ResolveInfo> pkgAppsList = mPackageManager.queryIntentActivities(intent, 0);
        List<App> apps = new ArrayList<>();
        for (int i = 0; i < pkgAppsList.size(); i++) {
            ResolveInfo resolveInfo = pkgAppsList.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            // A package with several matching activities is added only once, under the label of
            // its first resolved activity.
            if(isInList(apps,packageName) < 0) {
                String appName = resolveInfo.loadLabel(mPackageManager).toString();
                App app = new App(STORE_GOKO, appName, packageName, device);
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Does the same metadata scan as wearAppsCollector with the Gear VR marker, and stores the
     * given device value on each App.
     */
    private List<App> gearVrAppsCollector(int device) {
        List<App> apps = new ArrayList<>();
        for (final ApplicationInfo appInfo : mPackages) {
            if (appInfo.metaData != null) {
                LinkedHashMap linkedhashmap = new LinkedHashMap<>();
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Iterator<String> iterator = bundle.keySet().iterator();
                    while (iterator.hasNext()) {
                        String hash = iterator.next();
                        linkedhashmap.put(hash, bundle.get(hash));
                    }
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (linkedhashmap.containsKey(IDENTIFIER_GEAR_VR)) {
                            String appName = appInfo.loadLabel(mPackageManager).toString();
                            App mApp = new App(STORE_GOKO, appName, appInfo.packageName, device);
                            apps.add(mApp);
                        }
                    }
                }
            }
        }
        return apps;
    }

    private List<App> autoAppsCollector() {
        List<App> apps = new ArrayList<>();
        for (final ApplicationInfo appInfo : mPackages) {
            if (appInfo.metaData != null) {
                // Same scan as wearAppsCollector, but the marker key is the car application entry.
                LinkedHashMap linkedhashmap = new LinkedHashMap<>();
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Iterator<String> iterator = bundle.keySet().iterator();
                    while (iterator.hasNext()) {
                        String hash = iterator.next();
                        linkedhashmap.put(hash, bundle.get(hash));
                    }
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        if (linkedhashmap.containsKey(IDENTIFIER_AUTO)) {
                            String appName = appInfo.loadLabel(mPackageManager).toString();
                            App mApp = new App(STORE_GOKO, appName, appInfo.packageName);
                            apps.add(mApp);
                        }
                    }
                }
            }
        }
        return apps;
    }

    private List<App> arAppsCollector() {
        List<App> apps = new ArrayList<>();
        for (final ApplicationInfo appInfo : mPackages) {
            if (appInfo.metaData != null) {
                LinkedHashMap linkedhashmap = new LinkedHashMap<>();
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    Iterator<String> iterator = bundle.keySet().iterator();
                    while (iterator.hasNext()) {
                        String hash = iterator.next();
                        linkedhashmap.put(hash, bundle.get(hash));
                    }
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // An app counts as AR when the major-version key is present with any
                        // value. It also counts when the unity key is present and its value,
                        // unboxed as a boolean, is true.
                        if (linkedhashmap.containsKey(IDENTIFIER_AR)
                                || (linkedhashmap.containsKey(IDENTIFIER_AR_UNITY)
                                && (boolean) linkedhashmap.get(IDENTIFIER_AR_UNITY))) {
                            String appName = appInfo.loadLabel(mPackageManager).toString();
                            App mApp = new App(STORE_GOKO, appName, appInfo.packageName);
                            apps.add(mApp);
                        }
                    }
                }
            }
        }
        return apps;
    }


    /**
     * @return index of the app with the package name in the list, -1 otherwise
     **/
    private int isInList(List<App> apps, String packageName) {
        // Linear scan using equals on package names, so the first matching index wins. An empty
        // list gives -1.
        for (int i = 0; i < apps.size(); i++){
            if (apps.get(i).getPackageApp().equals(packageName)){
                return i;
            }
        }
        // There is no element in ArrayList with packageName
        return -1;
    }

    /**
     * Removes at most one entry and hands back the same list object, now changed.
     */
    private List<App> removeAppFromList(List<App> apps, String packageName){
        // Removes the first app with the package name
        for (int i = 0; i < apps.size(); i++){
            if (apps.get(i).getPackageApp().equals(packageName)){
                apps.remove(i);
                break;
            }
        }
        return apps;
    }


    /**
     * Orders apps by the lowercased first character of their names only. For example, "apple"
     * sorts before "Bravo", but "Bravo" and "bike" compare as 0. Collections.sort is stable, so
     * such ties keep the order the collector produced.
     */
    private  class MyComparator implements Comparator<App> {

        public int compare(App left, App right) {
            int result = 0;
            if(left.getNameApp().toLowerCase().charAt(0) < right.getNameApp().toLowerCase().charAt(0)){
                result = -1;
            }else if (left.getNameApp().toLowerCase().charAt(0) > right.getNameApp().toLowerCase().charAt(0)){
                result = 1;
            }
            return result;
        }
    }

}
