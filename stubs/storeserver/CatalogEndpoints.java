// Part of the store server replacement (see StoreServer): the top developers and the apps that
// users suggest.
package storeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class CatalogEndpoints {
    private final StoreServer server;

    CatalogEndpoints(StoreServer server) {
        this.server = server;
        server.add("/get_devs.php", this::getDevs);
        server.add("/add_suggestion.php", this::addSuggestion);
    }

    /** Answers the store's app when it already has the suggested package. */
    private JsonObject addSuggestion(Map<String, String> params) {
        String packageName = params.getOrDefault("url_app", "");
        if (packageName.isEmpty()) throw new IllegalArgumentException("url_app missing");
        JsonObject answer = new JsonObject();
        for (JsonElement app : server.data.getAsJsonArray("apps")) {
            if (app.getAsJsonObject().get("package").getAsString().equals(packageName)) {
                answer.add("app", AppEndpoints.appJson(server, app.getAsJsonObject()));
            }
        }
        return answer;
    }

    /** The developers with their app counts, most apps first. */
    private JsonObject getDevs(Map<String, String> params) {
        List<JsonObject> devs = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("devs")) {
            JsonObject dev = element.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonElement app : server.data.getAsJsonArray("apps")) {
                if (app.getAsJsonObject().get("id_dev").getAsInt() == dev.get("id_dev").getAsInt()) count++;
            }
            dev.addProperty("count", count);
            devs.add(dev);
        }
        devs.sort(Comparator.comparingInt((JsonObject dev) -> -dev.get("count").getAsInt())
                .thenComparing(dev -> dev.get("name").getAsString()));
        JsonArray list = new JsonArray();
        devs.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("devs", list);
        return answer;
    }
}
