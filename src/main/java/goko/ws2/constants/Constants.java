/*
 * Holds two shared string constants, readable anywhere without creating an instance.
 */
package goko.ws2.constants;

public class Constants {
    public static final String TAG  = "WEARSTOREWATCH";
    public static final String NOTIFICATION_ID = "notification_id";
}
