/*
 * Writes debug messages under one fixed log tag, optionally prefixed by a title.
 */
package goko.app.util;

import android.util.Log;

public class LogHelper {
    public void info(String message){
            Log.d("WEARSTORE", message);
    }

    public void info(String title, String message){
        Log.d("WEARSTORE", title + " : " + message);
    }
}
