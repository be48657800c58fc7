/*
 * Stand-in for the servers the app calls, which can't be had here: one small JDK HTTP server on
 * 127.0.0.1:80 (stubs/hosts points the app's hosts at it). It prints each request it serves and
 * answers:
 *  - /webservices_all_apps/get_ad_settings.php with the ad settings it was started with;
 *  - /wifi, the hotspot store: points are kept by name (the bssid field), an upload without a
 *    password (capabilities) keeps the one known; GET ?lat=&lng= gives the points within 5 km,
 *    POST of a JSON array stores it and gives all points held;
 *  - any other path, such as the install referrer hits, with 200.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private static final double NEARBY_RADIUS_KM = 5;

    private final HttpServer server;
    private final String adSettings;
    private final Map<String, JsonObject> points = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    private StandInServer(String adSettings) throws IOException {
        this.adSettings = adSettings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server; adSettings is the body of every ad-settings answer.
     */
    public static StandInServer start(String adSettings) throws IOException {
        return new StandInServer(adSettings);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests served so far, each as its method and path with the query.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Adds the points of a JSON array to the hotspot store.
     */
    public synchronized void addPoints(String json) {
        for (JsonElement element : new Gson().fromJson(json, JsonArray.class)) {
            JsonObject point = element.getAsJsonObject();
            String name = point.get("bssid").getAsString();
            JsonObject known = points.get(name);
            if (!point.has("capabilities") && known != null && known.has("capabilities")) {
                point.add("capabilities", known.get("capabilities"));
            }
            points.put(name, point);
        }
    }

    public void addPointsFromFile(String path) throws IOException {
        addPoints(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * The stored points, as a JSON array.
     */
    public synchronized String points() {
        return new Gson().toJson(points.values());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(request);
        System.out.println("stand-in server: " + request);
        String path = exchange.getRequestURI().getPath();
        String body = "";
        if (path.equals("/webservices_all_apps/get_ad_settings.php")) {
            body = adSettings;
        } else if (path.equals("/wifi") && exchange.getRequestMethod().equals("POST")) {
            addPoints(new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                    JsonArray.class).toString());
            body = points();
        } else if (path.equals("/wifi")) {
            Map<String, String> query = new LinkedHashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            body = new Gson().toJson(nearby(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<JsonObject> nearby(double latitude, double longitude) {
        List<JsonObject> nearby = new ArrayList<>();
        for (JsonObject point : points.values()) {
            if (point.has("latitude") && point.has("longitude") && distanceKm(latitude, longitude,
                    point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble()) <= NEARBY_RADIUS_KM) {
                nearby.add(point);
            }
        }
        return nearby;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
