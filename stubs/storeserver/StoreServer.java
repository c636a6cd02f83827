// Replacement for the store's REST server (the real one can't be had): a small HTTP server on the
// loopback address that answers each endpoint the app calls from store-data.json and from what the
// app has sent it, kept in memory while it runs. It also draws the images its data names under
// /img/ as plain coloured squares.
package storeserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StoreServer {
    /** One endpoint: answers the request's parameters with JSON. */
    public interface Endpoint {
        JsonElement answer(Map<String, String> params);
    }

    final JsonObject data;
    /** Registered devices: id_goko to id_user. */
    final Map<String, Integer> users = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;

    public StoreServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                StoreServer.class.getResourceAsStream("store-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        new InfoEndpoints(this);
        new CatalogEndpoints(this);
        new WatchEndpoints(this);
        new AppEndpoints(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address the images are served under, for example http://127.0.0.1:8765. */
    String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void add(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The request's user: its id_user when it sends one, else the user its id_goko registered as. */
    int user(Map<String, String> params) {
        int id = intParam(params, "id_user", 0);
        if (id > 0) return id;
        Integer registered = users.get(params.get("id_goko"));
        return registered == null ? 0 : registered;
    }

    static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        Endpoint endpoint = endpoints.get(path);
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                body = image(path);
                type = "image/png";
            } else if (endpoint == null) {
                status = 404;
                body = "{\"error\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                body = endpoint.answer(params).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A plain square in a colour taken from the image's name, 128 pixels, or 320 for screenshots. */
    private static byte[] image(String path) throws IOException {
        int size = path.contains("shot") ? 320 : 128;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.7f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
