/*
 * Holds two shared static constants, a string tag and an integer identifier.
 */
package goko.lib;

public class Constant {
    public static final String TAG = "WEARSTORE";
    public static final int GOKO_ID = 5;
}
