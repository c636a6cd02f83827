/*
 * Holds one app's fields, taken either from a server JSON object or from an installed app's
 * package and label. In the JSON case every key is optional, and a missing one falls back to zero,
 * false, an empty string or the default given. In the package-and-label case the field
 * initialisers supply everything else. Only the constructors set fields, except hidden, which
 * setHidden can change later.
 */
package goko.general.c;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One app of the store, as the server lists it, or an installed app found on the device. It
 * travels between screens as the "app" extra.
 */
public class AppInfo implements Serializable {
    /**
     * Kept fixed so serialized "app" extras still read back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String packageName;
    private String title;
    private String creator = "";
    private int devId;
    /**
     * These initialisers matter only for the package-and-label constructor: the app is free at
     * "0", and strings are empty rather than null, so checks such as getIconUrl().isEmpty() work.
     */
    private boolean free = true;
    private String price = "0";
    private float rating;
    private int ratingCount;
    private String iconUrl = "";
    private String youtubeId = "";
    private int category;
    private String description = "";
    private boolean hidden;

    /** An app from the server's JSON. */
    public AppInfo(JSONObject json) {
        id = json.optInt("id_app");
        packageName = json.optString("package");
        title = json.optString("title");
        creator = json.optString("creator");
        devId = json.optInt("id_dev");
        // Example: an object without free, price, rating or hidden gives a free app priced "0",
        // rated 0.0 and not hidden.
        free = json.optBoolean("free", true);
        price = json.optString("price", "0");
        rating = (float) json.optDouble("rating", 0);
        ratingCount = json.optInt("rating_count");
        iconUrl = json.optString("icon");
        youtubeId = json.optString("youtube_id");
        category = json.optInt("id_category");
        description = json.optString("description");
        hidden = json.optBoolean("hidden");
    }

    /** An installed app, known by its package and label only. */
    public AppInfo(String packageName, String title) {
        this.packageName = packageName;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public int getDevId() {
        return devId;
    }

    public boolean isFree() {
        return free;
    }

    public String getPrice() {
        return price;
    }

    public float getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public int getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
