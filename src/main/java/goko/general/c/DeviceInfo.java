package goko.general.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * What the app tells the server and the feedback mail about the phone.
 */
public class DeviceInfo {

    /** Maker and model, e.g. "Google Pixel 8"; the model alone when it already names the maker. */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) return model;
        return manufacturer + " " + model;
    }

    /** The type of the active network, e.g. "WIFI", or "NONE" when offline. */
    public String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /** The display language of the app's configuration, e.g. "English". */
    public String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getDisplayLanguage();
    }
}
