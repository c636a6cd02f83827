// Part of the store server replacement (see StoreServer): device registration, the installed wear
// apps a device sends, and the news.
package storeserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InfoEndpoints {
    private final StoreServer server;
    /** The wear apps installed on each user's phone. */
    final Map<Integer, List<String>> installedApps = new HashMap<>();

    InfoEndpoints(StoreServer server) {
        this.server = server;
        server.add("/get_info.php", this::getInfo);
        server.add("/set_apps.php", this::setApps);
        server.add("/get_news.php", params -> {
            JsonObject answer = new JsonObject();
            answer.add("news", server.data.getAsJsonArray("news"));
            return answer;
        });
    }

    /** The device's user by its id_goko: a new device gets the next id_user. */
    private int register(Map<String, String> params) {
        String deviceId = params.get("id_goko");
        if (deviceId == null || deviceId.isEmpty()) throw new IllegalArgumentException("id_goko missing");
        Integer userId = server.users.get(deviceId);
        if (userId == null) {
            userId = server.users.size() + 1;
            server.users.put(deviceId, userId);
        }
        return userId;
    }

    private JsonObject getInfo(Map<String, String> params) {
        int userId = register(params);
        JsonObject answer = new JsonObject();
        answer.addProperty("id_user", userId);
        answer.addProperty("version_code", server.data.get("version_code").getAsInt());
        return answer;
    }

    private JsonObject setApps(Map<String, String> params) {
        // the apps may come before the device's first get_info has been answered
        int userId = server.user(params) > 0 ? server.user(params) : register(params);
        String apps = params.getOrDefault("apps", "");
        installedApps.put(userId, apps.isEmpty() ? List.of() : Arrays.asList(apps.split(",")));
        JsonObject answer = new JsonObject();
        answer.addProperty("id_user", userId);
        answer.addProperty("count", installedApps.get(userId).size());
        return answer;
    }
}
