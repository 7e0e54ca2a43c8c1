package taxiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the taxi company's server: the service directory and every service's API on one
 * HTTP server on 127.0.0.1. Each answer is computed from the request and the data files beside
 * this one (read relative to the project root): services.json (the directory), info.json (what
 * each service asks of a sign-in, by id), gazetteer.json (addresses), places.json, cars.json and
 * orders.json (seeds; orders are then kept in memory). Requests are GET `/?command=...`; a request
 * the server cannot answer gets 400 with {"message": ...}. Run alone: main [port], default 18080.
 */
public class TaxiServer {

    private static final String DIR = "stubs/taxiserver/";
    private static final String API = "0.5.5";
    /** Metres: an address this near is the one at a point; a city this near is the point's. */
    private static final double ADDRESS_RADIUS = 300, CITY_RADIUS = 30000, CARS_RADIUS = 5000;

    /** The directory's entries; "ip" and "protocol" are this server's own. */
    public final List<JsonObject> services = new ArrayList<>();
    private final JsonObject info = read("info.json").getAsJsonObject();
    private final JsonArray gazetteer = read("gazetteer.json").getAsJsonArray();
    private final JsonArray places = read("places.json").getAsJsonArray();
    private final JsonArray cars = read("cars.json").getAsJsonArray();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    private TaxiServer(int port) throws IOException {
        for (JsonElement service : read("services.json").getAsJsonArray()) {
            service.getAsJsonObject().addProperty("ip", "127.0.0.1:" + port);
            service.getAsJsonObject().addProperty("protocol", "http");
            services.add(service.getAsJsonObject());
        }
        for (JsonElement order : read("orders.json").getAsJsonArray())
            orders.put(order.getAsJsonObject().get("orderId").getAsString(), order.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TaxiServer start(int port) throws IOException {
        return new TaxiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    private static JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DIR + name))) {
            return JsonParser.parseReader(reader);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        JsonElement answer;
        try {
            answer = answer(new Query(query));
        } catch (RuntimeException e) {
            status = 400;
            answer = message(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(Query q) {
        String command = q.get("command");
        switch (command == null ? "" : command) {
            case "services":
                return directory(q);
            case "info":
                return info(q);
            case "get_code":
                return code(q);
            case "map_reverse_geocode":
                return reverseGeocode(q);
            case "add_new_address":
                return newAddress(q);
            case "get_order":
                return order(q);
            case "update_order":
                return updateOrder(q);
            case "get_cars":
                return near("cars", cars, q, CARS_RADIUS);
            case "get_places":
                return near("places", places, q, q.number("radius"));
            default:
                throw new IllegalArgumentException("Unknown command " + command);
        }
    }

    /** The entries, nearest city first when lat and lng are given. */
    private JsonArray directory(Query q) {
        List<JsonObject> list = new ArrayList<>(services);
        if (q.get("lat") != null) {
            double lat = q.number("lat"), lng = q.number("lng");
            list.sort(Comparator.comparingDouble(s -> {
                JsonObject city = s.getAsJsonObject("city");
                return distance(lat, lng, city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble());
            }));
        }
        JsonArray answer = new JsonArray();
        list.forEach(answer::add);
        return answer;
    }

    private JsonObject info(Query q) {
        JsonObject answer = info.getAsJsonObject(q.get("id_taxi"));
        if (answer == null) throw new IllegalArgumentException("Unknown taxi service " + q.get("id_taxi"));
        return answer;
    }

    /** A new code for the phone (the same one again on resend), "sent" by printing it. */
    private JsonObject code(Query q) {
        String phone = q.get("phone");
        if (phone == null || !phone.matches("\\+?\\d{7,15}"))
            return message("The phone number " + phone + " is not valid");
        JsonElement captcha = info(q).get("reCaptcha");
        String token = q.get("token");
        if (captcha != null && JsonParser.parseString(captcha.getAsString()).getAsJsonObject().get("require").getAsBoolean()
                && (token == null || token.trim().isEmpty()))
            return message("Confirm that you are not a robot");
        String code = codes.get(phone);
        if (code == null || !"true".equals(q.get("resend"))) {
            code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
        }
        System.out.println("SMS code " + code + " sent to " + phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("phone", phone);
        answer.addProperty("code", code);
        return answer;
    }

    /** The nearest gazetteer address within ADDRESS_RADIUS, else the answer without one. */
    private JsonObject reverseGeocode(Query q) {
        JsonObject answer = new JsonObject();
        answer.addProperty("api", API);
        JsonObject found = nearest(q.number("lat"), q.number("lng"), ADDRESS_RADIUS);
        if (found != null) {
            String street = found.get("street").getAsString(), home = found.get("home").getAsString();
            String city = found.get("city").getAsString();
            answer.add("map_reverse_geocode_v2", address(street + " " + home, city, "house", street, home, city,
                    found.get("place_name").getAsString(), found.get("lat").getAsDouble(), found.get("lng").getAsDouble()));
        }
        return answer;
    }

    /** The typed text as an address at the point, with the street and city known near it. */
    private JsonObject newAddress(Query q) {
        String text = q.get("text");
        double lat = q.number("lat"), lng = q.number("lng");
        JsonObject street = nearest(lat, lng, ADDRESS_RADIUS), city = nearest(lat, lng, CITY_RADIUS);
        String cityName = city == null ? "" : city.get("city").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("api", API);
        answer.add("undefined_address", address(text, cityName, "undefined",
                street == null ? "" : street.get("street").getAsString(), "", cityName, text, lat, lng));
        return answer;
    }

    private static JsonObject address(String main, String secondary, String type, String street, String home,
                                      String city, String placeName, double lat, double lng) {
        JsonObject coords = new JsonObject();
        coords.addProperty("lat", lat);
        coords.addProperty("lng", lng);
        JsonObject geocode = new JsonObject();
        geocode.addProperty("type", type);
        geocode.addProperty("street", street);
        geocode.addProperty("home", home);
        geocode.addProperty("entrance", "");
        geocode.addProperty("city", city);
        geocode.addProperty("place_name", placeName);
        geocode.add("coords", coords);
        JsonObject address = new JsonObject();
        address.addProperty("main", main);
        address.addProperty("secondary", secondary);
        address.add("geocode", geocode);
        return address;
    }

    private JsonObject order(Query q) {
        JsonObject order = orders.get(q.get("orderId"));
        if (order == null || !order.get("id_taxi").getAsString().equals(q.get("id_taxi")))
            throw new IllegalArgumentException("No order " + q.get("orderId") + " at taxi service " + q.get("id_taxi"));
        return order;
    }

    /** Sets the order's additional options and cost (0 when not sent). */
    private JsonObject updateOrder(Query q) {
        JsonObject order = order(q);
        JsonArray options = new JsonArray();
        for (String option : q.all("additionalOptions[]")) options.add(Integer.parseInt(option));
        order.add("additionalOptions", options);
        order.addProperty("additionalCost", q.get("additionalCost") == null ? 0 : q.number("additionalCost"));
        return order;
    }

    private JsonObject near(String name, JsonArray entries, Query q, double radius) {
        double lat = q.number("lat"), lng = q.number("lng");
        JsonArray found = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (distance(lat, lng, entry.get("lat").getAsDouble(), entry.get("lng").getAsDouble()) <= radius)
                found.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add(name, found);
        return answer;
    }

    private JsonObject nearest(double lat, double lng, double radius) {
        JsonObject best = null;
        double bestDistance = radius;
        for (JsonElement e : gazetteer) {
            JsonObject entry = e.getAsJsonObject();
            double d = distance(lat, lng, entry.get("lat").getAsDouble(), entry.get("lng").getAsDouble());
            if (d <= bestDistance) {
                best = entry;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Metres between two points on the Earth (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private static final class Query {
        private final Map<String, List<String>> mValues;

        Query(Map<String, List<String>> values) {
            mValues = values;
        }

        String get(String key) {
            List<String> values = mValues.get(key);
            return values == null ? null : values.get(0);
        }

        List<String> all(String key) {
            return mValues.getOrDefault(key, Collections.emptyList());
        }

        double number(String key) {
            String value = get(key);
            if (value == null) throw new IllegalArgumentException("Missing " + key);
            return Double.parseDouble(value);
        }
    }
}
