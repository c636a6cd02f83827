/*
 * Robolectric tests of the start screen against TestServer, which each setUp starts before any
 * activity is built. An online start is expected to store a positive user id and in_app 0 and then
 * open MainActivity. A wifi start should report only the wear-flagged package, and a start without
 * a wifi radio should still reach MainActivity. With no network the screen should offer a retry,
 * and a zero versionCode should bring the update offer. Other tests check what screen qualifiers,
 * the default time zone and inventory results write to default preferences. tearDown restores the
 * time zone that one test changes.
 */
package goko.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import goko.TestServer;
import goko.general.billing.BillingResult;
import goko.general.billing.Inventory;
import goko.general.billing.Purchase;
import goko.ws2.MainActivity;
import goko.ws2.R;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * This is captured when the test instance is built, before any body runs, so tearDown can undo
     * the zones set in hourOffsetWrapsPositiveZonesAroundTheDay. Without it, later tests in the
     * same JVM would run in GMT-05:00.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private Context context;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * These are the default preferences the activity writes id_user, in_app, size_v1 and density
     * to, as the assertions read them.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void onlineStartRegistersTheDeviceAndOpensTheMainScreen() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // setupActivity returns once the activity is resumed, but the server round trip ends
        // later, so preferences are read only after the activity is finishing.
        TestServer.await(() -> activity.isFinishing());

        // Any positive id passes, so the test does not depend on which id the server hands out,
        // while the default 0 means nothing was stored.
        assertTrue(prefs().getInt("id_user", 0) > 0);
        // The default of -1 tells an unwritten key apart from the 0 stored for a user without the
        // purchase.
        assertEquals(0, prefs().getInt("in_app", -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onWifiTheInstalledWearAppsAreSent() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking wifi as connected is what this test relies on to reach the path that logs
        // sendApps.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only the first package carries the wearable meta-data key, so exactly one app should be
        // reported.
        install("com.example.wearface", true);
        install("com.example.phoneonly", false);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        TestServer.await(() -> ShadowLog.getLogsForTag("START").stream().anyMatch(log -> log.msg.startsWith("sendApps: ")));

        assertEquals("com.example.wearface", activity.scanResult);
        // The reported JSON must say count 1, so the phone-only package was left out.
        assertTrue(ShadowLog.getLogsForTag("START").stream().anyMatch(log -> log.msg.contains("\"count\":1")));
    }

    @Test
    public void withoutAWifiRadioTheStartGoesOnOverMobileData() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null info for TYPE_WIFI models a device without a wifi radio, and the start is still
        // expected to finish.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        TestServer.await(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * When wear is true, the Bundle gets the integer key that marks a wear app; otherwise it stays
     * empty.
     */
    private void install(String packageName, boolean wear) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        if (wear) info.applicationInfo.metaData.putInt("com.google.android.wearable.beta.app", 1);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void offlineStartShowsTheMessageAndRetry() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike the wifi test, this removes the active network altogether.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        TestServer.await(() -> activity.updateButton.getVisibility() == View.VISIBLE);

        assertTrue(activity.infoText.getText().toString().startsWith(context.getString(R.string.no_internet)));
        assertEquals("RETRY", activity.updateButton.getText().toString());
        assertEquals(1, activity.updateAction);
    }

    @Test
    public void newerServerVersionOffersTheUpdateAndIgnoreOpensTheMainScreen() {
        // With the installed versionCode at 0, any version the server reports is newer, which
        // should bring the update offer.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionCode = 0;
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        TestServer.await(() -> activity.ignoreButton.getVisibility() == View.VISIBLE);

        assertEquals(context.getString(R.string.update_info), activity.infoText.getText().toString());
        activity.ignoreButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenIsStoredAsSizeAndDensity() {
        Robolectric.setupActivity(StartActivity.class);
        assertEquals(320, prefs().getInt("size_v1", 0));
        assertEquals("xhdpi", prefs().getString("density", null));

        // size_v1 is removed so the next value must be written anew for the new qualifiers.
        // density is left in place, so it must be overwritten from xhdpi to mdpi.
        prefs().edit().remove("size_v1").apply();
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        Robolectric.setupActivity(StartActivity.class);
        assertEquals(720, prefs().getInt("size_v1", 0));
        assertEquals("mdpi", prefs().getString("density", null));
    }

    @Test
    public void hourOffsetWrapsPositiveZonesAroundTheDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        // The expected value is the negated UTC offset taken modulo 24. For GMT+02:00 that is -2 +
        // 24 = 22, and for GMT-05:00 it is 5. Only create() is run, so the value must be set by
        // then.
        assertEquals(22, Robolectric.buildActivity(StartActivity.class).create().get().hourOffset);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        assertEquals(5, Robolectric.buildActivity(StartActivity.class).create().get().hourOffset);
    }

    @Test
    public void anOwnedRemoveAdItemMakesTheUserPremium() throws Exception {
        // The activity is only created, and the inventory listener is then called directly instead
        // of waiting for a billing query.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).create().get();
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("{\"productId\":\"remove.ad.3\"}", ""));
        activity.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "ok"), inventory);
        assertEquals(1, prefs().getInt("in_app", 0));

        // An empty inventory must reset in_app to 0, and the default of 1 makes a missing write
        // fail.
        activity.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "ok"), new Inventory());
        assertEquals(0, prefs().getInt("in_app", 1));
    }
}
