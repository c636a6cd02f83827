/*
 * Opens the system chooser to send an app's title and Google Play link as plain text.
 */
package goko.general;

import android.content.Context;
import android.content.Intent;

/**
 * Shares an app's store link through the apps that take plain text.
 */
public class ShareHelper {
    private final Context context;
    private final String title;
    private final String packageName;

    public ShareHelper(Context context, String title, String packageName) {
        this.context = context;
        this.title = title;
        this.packageName = packageName;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The message is the title followed by the app's Google Play web link.
        intent.putExtra(Intent.EXTRA_TEXT, title + ": https://play.google.com/store/apps/details?id=" + packageName);
        // The chooser lets the user pick the target app each time, headed "Share " plus the title.
        context.startActivity(Intent.createChooser(intent, "Share " + title));
    }
}
