package goko.ws2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One watch as the store lists it (keys id_watch, name, brand, shape, and count where the store
 * counts owners); selected marks the row chosen in a single-choice list.
 */
public class WatchInfo {
    private final int id;
    private final String name;
    private final String brand;
    private final int shape;
    private final int count;
    private boolean selected;

    public WatchInfo(JSONObject json) {
        id = json.optInt("id_watch");
        name = json.optString("name");
        brand = json.optString("brand");
        shape = json.optInt("shape");
        count = json.optInt("count");
    }

    /** Replaces the list's watches with those of a store answer's "watches" array. */
    public static void readAll(JSONArray watches, List<WatchInfo> list) throws JSONException {
        list.clear();
        for (int i = 0; i < watches.length(); i++) list.add(new WatchInfo(watches.getJSONObject(i)));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    /** 0 round, otherwise square. */
    public int getShape() {
        return shape;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
