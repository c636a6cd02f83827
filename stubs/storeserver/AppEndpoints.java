// Part of the store server replacement (see StoreServer): the app lists with their filters, sort
// orders and pages, one app's details, and the apps each user hides.
package storeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class AppEndpoints {
    private final StoreServer server;
    /** The apps each user has hidden, by id_user. */
    final Map<Integer, Set<Integer>> hidden = new HashMap<>();

    AppEndpoints(StoreServer server) {
        this.server = server;
        server.add("/get_apps.php", this::getApps);
        server.add("/get_app.php", this::getApp);
        server.add("/add_hide.php", params -> hide(params, true));
        server.add("/delete_hide.php", params -> hide(params, false));
    }

    /** An app of the data file as the app reads it (AppInfo's keys), with its icon's URL. */
    static JsonObject appJson(StoreServer server, JsonObject app) {
        JsonObject json = new JsonObject();
        for (String key : new String[] {"id_app", "package", "title", "id_dev", "price", "rating", "rating_count",
                "youtube_id", "id_category", "description"}) {
            json.add(key, app.get(key));
        }
        for (JsonElement dev : server.data.getAsJsonArray("devs")) {
            if (dev.getAsJsonObject().get("id_dev").equals(app.get("id_dev"))) json.add("creator", dev.getAsJsonObject().get("name"));
        }
        json.addProperty("free", Double.parseDouble(app.get("price").getAsString()) == 0);
        json.addProperty("icon", server.baseUrl() + "/img/icon_" + app.get("id_app").getAsInt() + ".png");
        return json;
    }

    /**
     * One page ("offset,count" in limit) of a list: type 1 apps, 2 games, 3 newest, 4 top rated,
     * 5 most downloaded, 9 (special 1) the apps with a video, 11 a developer's apps; the price,
     * rating and ratings count filters and the sort choice (sort_by 0 update date, 1 rating,
     * 2 ratings count, 3 price, 4 name; asc_desc_selector 0 descending, 1 ascending) apply to the
     * lists that do not have their own order. With search=true it finds search_text instead. The
     * user's hidden apps are left out.
     */
    private JsonObject getApps(Map<String, String> params) {
        int type = StoreServer.intParam(params, "type", 0);
        int category = StoreServer.intParam(params, "id_category", 0);
        int free = StoreServer.intParam(params, "free", 2);
        double rating = Double.parseDouble(params.getOrDefault("rating", "0"));
        int ratingCount = StoreServer.intParam(params, "rating_count", 0);
        Set<Integer> hiddenApps = hidden.getOrDefault(server.user(params), Set.of());
        Predicate<JsonObject> kind = app -> true;
        if (Boolean.parseBoolean(params.get("search"))) {
            // the search: type 0 apps and games, special 2 watch faces only, the text in title or description
            String text = params.getOrDefault("search_text", "").toLowerCase();
            boolean faces = StoreServer.intParam(params, "special", 0) == 2;
            kind = app -> (type == 0 || app.get("type").getAsString().equals(type == 1 ? "app" : "game"))
                    && (!faces || app.get("watchface").getAsBoolean())
                    && (app.get("title").getAsString() + " " + app.get("description").getAsString()).toLowerCase().contains(text);
        } else if (type == 1 || type == 2) {
            kind = app -> app.get("type").getAsString().equals(type == 1 ? "app" : "game");
        } else if (type == 9 && StoreServer.intParam(params, "special", 0) == 1) {
            kind = app -> !app.get("youtube_id").getAsString().isEmpty();
        } else if (type == 11) {
            int dev = StoreServer.intParam(params, "id_dev", 0);
            kind = app -> app.get("id_dev").getAsInt() == dev;
        }
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            boolean paid = Double.parseDouble(app.get("price").getAsString()) > 0;
            if (kind.test(app) && (category == 0 || app.get("id_category").getAsInt() == category)
                    && (free == 2 || paid == (free == 1)) && app.get("rating").getAsDouble() >= rating
                    && app.get("rating_count").getAsInt() >= ratingCount && !hiddenApps.contains(app.get("id_app").getAsInt())) {
                apps.add(app);
            }
        }
        String[] keys = {"updated", "rating", "rating_count", "price", "title"};
        String key = type == 3 ? "updated" : type == 4 ? "rating" : type == 5 ? "downloads"
                : keys[Math.min(Math.max(StoreServer.intParam(params, "sort_by", 0), 0), 4)];
        Comparator<JsonObject> order = key.equals("updated") || key.equals("title")
                ? Comparator.comparing(app -> app.get(key).getAsString().toLowerCase())
                : Comparator.comparingDouble(app -> Double.parseDouble(app.get(key).getAsString()));
        boolean ascending = type != 3 && type != 4 && type != 5 && StoreServer.intParam(params, "asc_desc_selector", 0) == 1;
        apps.sort((ascending ? order : order.reversed()).thenComparingInt(app -> app.get("id_app").getAsInt()));

        String[] limit = params.getOrDefault("limit", "0,1000").split(",");
        int from = Math.min(Integer.parseInt(limit[0].trim()), apps.size());
        int to = Math.min(from + Integer.parseInt(limit[1].trim()), apps.size());
        JsonArray list = new JsonArray();
        for (JsonObject app : apps.subList(from, to)) list.add(appJson(server, app));
        JsonObject answer = new JsonObject();
        answer.add("apps", list);
        return answer;
    }

    /** One app with the details the detail screen shows and its screenshots' URLs. */
    private JsonObject getApp(Map<String, String> params) {
        int id = StoreServer.intParam(params, "id_app", 0);
        for (JsonElement element : server.data.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            if (app.get("id_app").getAsInt() != id) continue;
            JsonObject json = appJson(server, app);
            for (String key : new String[] {"changelog", "size", "downloads", "updated", "promo"}) json.add(key, app.get(key));
            JsonArray shots = new JsonArray();
            for (int i = 1; i <= app.get("screenshots").getAsInt(); i++) {
                shots.add(server.baseUrl() + "/img/shot_" + id + "_" + i + ".png");
            }
            json.add("screenshots", shots);
            JsonObject answer = new JsonObject();
            answer.add("app", json);
            return answer;
        }
        throw new IllegalArgumentException("no app " + id);
    }

    private JsonObject hide(Map<String, String> params, boolean hide) {
        int userId = server.user(params);
        if (userId == 0) throw new IllegalArgumentException("unknown user");
        int id = StoreServer.intParam(params, "id_app", 0);
        Set<Integer> apps = hidden.computeIfAbsent(userId, user -> new HashSet<>());
        if (hide) apps.add(id); else apps.remove(id);
        JsonObject answer = new JsonObject();
        answer.addProperty("id_app", id);
        answer.addProperty("hidden", hide);
        return answer;
    }
}
