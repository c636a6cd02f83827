package goko.general;

/**
 * The analytics trackers the app uses.
 */
public enum TrackerName {
    APP
}
