package goko.general.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The id that this install sends to the server as id_goko: made once, then kept in the default
 * preferences.
 */
public class DeviceIdProvider {
    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("id_goko", "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id_goko", id).apply();
        }
        return id;
    }
}
