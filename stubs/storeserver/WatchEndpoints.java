// Part of the store server replacement (see StoreServer): the watches, their facts, and each user's
// chosen watch (the data file's seed selections plus what set_watch.php stored, one per user).
package storeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class WatchEndpoints {
    private final StoreServer server;
    /** Each user's current watch: id_user to id_watch. */
    final Map<Integer, Integer> selections = new LinkedHashMap<>();

    WatchEndpoints(StoreServer server) {
        this.server = server;
        for (JsonElement seed : server.data.getAsJsonArray("selections")) {
            JsonObject s = seed.getAsJsonObject();
            selections.put(s.get("id_user").getAsInt(), s.get("id_watch").getAsInt());
        }
        server.add("/get_watches.php", params -> list("watches", server.data.getAsJsonArray("watches")));
        server.add("/get_watch.php", this::getWatch);
        server.add("/set_watch.php", this::setWatch);
        server.add("/get_watchstats.php", params -> list("watches", stats()));
        server.add("/get_watchfacts.php", params -> list("facts", facts(params.get("id_watch"))));
        server.add("/get_watchfactscompare.php", this::compare);
    }

    private static JsonObject list(String name, JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add(name, items);
        return answer;
    }

    private JsonObject watch(int id) {
        for (JsonElement w : server.data.getAsJsonArray("watches")) {
            if (w.getAsJsonObject().get("id_watch").getAsInt() == id) return w.getAsJsonObject();
        }
        throw new IllegalArgumentException("no watch " + id);
    }

    /** The user's watch, or id_watch 0 when the user has chosen none. */
    private JsonObject getWatch(Map<String, String> params) {
        Integer id = selections.get(server.user(params));
        if (id != null) return watch(id);
        JsonObject none = new JsonObject();
        none.addProperty("id_watch", 0);
        return none;
    }

    private JsonObject setWatch(Map<String, String> params) {
        int userId = server.user(params);
        if (userId == 0) throw new IllegalArgumentException("unknown user");
        int watchId = watch(StoreServer.intParam(params, "id_watch", 0)).get("id_watch").getAsInt();
        selections.put(userId, watchId);
        JsonObject answer = new JsonObject();
        answer.addProperty("id_user", userId);
        answer.addProperty("id_watch", watchId);
        return answer;
    }

    /** The watches somebody owns with their count of owners, most owned first. */
    private JsonArray stats() {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (int watchId : selections.values()) counts.merge(watchId, 1, Integer::sum);
        JsonArray answer = new JsonArray();
        counts.entrySet().stream()
                .sorted((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey() - b.getKey() : b.getValue() - a.getValue())
                .forEach(e -> {
                    JsonObject w = watch(e.getKey()).deepCopy();
                    w.remove("facts");
                    w.addProperty("count", e.getValue());
                    answer.add(w);
                });
        return answer;
    }

    private JsonArray facts(String watchId) {
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonElement> fact : watch(Integer.parseInt(watchId)).getAsJsonObject("facts").entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", fact.getKey());
            row.addProperty("value", fact.getValue().getAsString());
            answer.add(row);
        }
        return answer;
    }

    /** One row per fact name of either watch, with each watch's value ("" where it lacks it). */
    private JsonObject compare(Map<String, String> params) {
        JsonObject facts1 = watch(Integer.parseInt(params.get("id_watch1"))).getAsJsonObject("facts");
        JsonObject facts2 = watch(Integer.parseInt(params.get("id_watch2"))).getAsJsonObject("facts");
        Set<String> names = new LinkedHashSet<>(facts1.keySet());
        names.addAll(facts2.keySet());
        JsonArray rows = new JsonArray();
        for (String name : names) {
            JsonObject row = new JsonObject();
            row.addProperty("name", name);
            row.addProperty("value1", facts1.has(name) ? facts1.get(name).getAsString() : "");
            row.addProperty("value2", facts2.has(name) ? facts2.get(name).getAsString() : "");
            rows.add(row);
        }
        return list("facts", rows);
    }
}
