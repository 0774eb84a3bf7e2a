/*
 * Answers the app's JSON requests over HTTP from in-memory maps, and tests also read and change
 * those public maps directly. handle collapses repeated slashes and an index.php/ prefix and
 * parses any POST body. It then runs answer under the instance lock, so the maps change one
 * request at a time, and sends null as 204, NOT_FOUND as 404 and anything else as 200. answer
 * dispatches on the first two path segments and takes the third as the key. Addresses, bookings,
 * saved bookings and reviews all draw ids from the one counter lastId, starting at 101, and
 * add_booking refuses a second booking for a user on the current date.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for plashback's REST backend, which can't be had here: a small working replacement
 * on this machine's loopback, at the port that the app's url_live names. It keeps users,
 * addresses, bookings, saved bookings and reviews in memory, seeded from stubs/seed.json, and
 * computes every answer from them. Start: see README.md.
 */
public class Backend {
    public static final int PORT = 8765;
    static final String[] STATUS = {null, "Pickup Requested", "Pickup Scheduled", "Picked Up", "Delivered",
            "Rejected", "Cancelled", null, "Collected"};
    static final String[] LINER_KEYS = {"large_linner_qty", "large_linner_contest", "large_liner_print_color",
            "large_linner_more_needed", "mini_linner_qty", "mini_linner_contest", "other_stream"};

    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    public final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    public final Map<String, JsonObject> savedBookings = new LinkedHashMap<>();
    public final List<JsonObject> reviews = new ArrayList<>();
    final JsonObject seed;
    int lastId = 100;
    HttpServer server;

    Backend(JsonObject seed) {
        this.seed = seed;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(text(user.getAsJsonObject(), "id"), user.getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend on http://127.0.0.1:" + PORT + "/");
    }

    public static Backend start() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/seed.json"))) {
            Backend backend = new Backend(new Gson().fromJson(in, JsonObject.class));
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            backend.server.createContext("/", backend::handle);
            backend.server.start();
            return backend;
        }
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        // EditAddress's "/user/..." gives "//", and the profile request has "index.php/".
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/(index\\.php/)?", "");
        JsonObject body = new JsonObject();
        if (exchange.getRequestMethod().equals("POST")) {
            JsonObject posted = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            body = posted == null ? body : posted;
        }
        Object answer;
        synchronized (this) {
            answer = answer(path.split("/"), body);
        }
        byte[] out = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(answer == null ? 204 : answer == NOT_FOUND ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static final JsonObject NOT_FOUND = message("not found");

    /** The answer to one request: null is an empty answer (204), NOT_FOUND a 404. */
    public Object answer(String[] p, JsonObject body) {
        String route = p.length > 1 ? p[0] + "/" + p[1] : "";
        String arg = p.length > 2 ? p[2] : "";
        switch (route) {
            case "user/user_details_by_id":
                return users.containsKey(arg) ? users.get(arg) : new JsonObject();
            case "user/get_address_list":
                JsonArray list = new JsonArray();
                for (JsonObject a : addresses.values()) {
                    if (arg.equals(text(a, "user_id"))) {
                        list.add(listed(a));
                    }
                }
                return list;
            case "user/get_address_by_id":
                return addresses.containsKey(arg) ? pick(addresses.get(arg), "id", "name", "pin_code", "locality", "city_district",
                        "contact_no", "address", "latitude", "longitude") : NOT_FOUND;
            case "user/delete_address":
                JsonObject gone = addresses.get(arg);
                if (gone == null || p.length < 4 || !p[3].equals(text(gone, "user_id"))) {
                    return message("Address not found");
                }
                addresses.remove(arg);
                return message("Address deleted successfully");
            case "user/add_new_address":
                return addAddress(body);
            case "user/update_address":
                return updateAddress(body);
            case "user/update_default_address":
                JsonObject chosen = addresses.get(text(body, "address_id"));
                if (chosen == null || !text(body, "user_id").equals(text(chosen, "user_id"))) {
                    return message("error: address not found");
                }
                for (JsonObject a : addresses.values()) {
                    if (text(chosen, "user_id").equals(text(a, "user_id"))) {
                        a.addProperty("is_default", a == chosen ? "1" : "0");
                    }
                }
                return message("Default address updated");
            case "user/review":
                return review(body);
            case "booking/add_booking":
                for (JsonObject b : bookings.values()) {
                    if (text(b, "user_id").equals(text(body, "user_id")) && text(b, "date").equals(LocalDate.now().toString())) {
                        return status("fail");
                    }
                }
                return book(body, bookings);
            case "booking/wishlist_booking":
                return book(body, savedBookings);
            case "booking/update_status":
                JsonObject booking = bookings.get(text(body, "booking_id"));
                String id = text(body, "status");
                if (booking == null || !id.matches("[1-8]") || STATUS[Integer.parseInt(id)] == null) {
                    return status("fail");
                }
                setStatus(booking, id);
                if (id.equals("2")) {
                    booking.addProperty("booking_date_time", now());
                }
                return status("success");
            case "booking/confirm_page":
                return bookings.containsKey(arg) ? detail(bookings.get(arg)) : NOT_FOUND;
            case "booking/user_rides_list":
                return rides(arg, bookings);
            case "booking/user_rideswish_list":
                return rides(arg, savedBookings);
            case "vehicle/vehicle_list_by_cat_id":
                JsonArray vehicles = seed.getAsJsonObject("vehicles").getAsJsonArray(arg);
                return vehicles == null || vehicles.size() == 0 ? null : vehicles;
            case "common/get_promotional_content":
                JsonObject promotion = seed.getAsJsonObject("promotions").getAsJsonObject(arg);
                return promotion == null ? NOT_FOUND : promotion;
            default:
                return NOT_FOUND;
        }
    }

    JsonObject addAddress(JsonObject body) {
        if (text(body, "name").trim().isEmpty() || text(body, "contact_no").trim().isEmpty()) {
            return message("error: name and contact are required");
        }
        JsonObject a = body.deepCopy();
        a.addProperty("id", String.valueOf(++lastId));
        // The add form sends the address line and its parts: the parts stand in for a missing line.
        StringBuilder address = new StringBuilder(text(body, "address"));
        for (String key : new String[]{"street_name", "road", "subrub", "country"}) {
            if (text(body, "address").isEmpty() && !text(body, key).isEmpty()) {
                address.append(address.length() == 0 ? "" : ", ").append(text(body, key));
            }
        }
        a.addProperty("address", address.toString());
        addresses.put(text(a, "id"), a);
        return message("Address added successfully");
    }

    JsonObject updateAddress(JsonObject body) {
        JsonObject a = addresses.get(text(body, "address_id"));
        if (a == null || !text(body, "user_id").equals(text(a, "user_id"))) {
            return message("error: address not found");
        }
        if (text(body, "name").trim().isEmpty() || text(body, "contact_no").trim().isEmpty()) {
            return message("error: name and contact are required");
        }
        for (String key : new String[]{"name", "contact_no", "pin_code", "locality", "address", "city_district", "latitude", "longitude"}) {
            a.addProperty(key, text(body, key));
        }
        a.addProperty("supply_no", text(body, "supplyNo"));
        return message("Address updated successfully");
    }

    JsonObject book(JsonObject body, Map<String, JsonObject> into) {
        JsonObject b = body.deepCopy();
        b.addProperty("booking_id", String.valueOf(++lastId));
        b.addProperty("date", LocalDate.now().toString());
        b.addProperty("journeydate_time", now());
        setStatus(b, "1");
        into.put(text(b, "booking_id"), b);
        JsonObject answer = status("success");
        answer.addProperty("booking_id", text(b, "booking_id"));
        return answer;
    }

    JsonObject review(JsonObject body) {
        JsonObject booking = bookings.get(text(body, "booking_id"));
        if (booking == null || !text(body, "farmer_id").equals(text(booking, "user_id"))) {
            return message("error: booking not found");
        }
        JsonObject r = body.deepCopy();
        r.addProperty("id", String.valueOf(++lastId));
        reviews.add(r);
        booking.addProperty("driver_ratng", text(body, "rating"));
        booking.addProperty("rating_id", text(r, "id"));
        return message("Thank you for your review");
    }

    JsonArray rides(String userId, Map<String, JsonObject> from) {
        JsonArray list = new JsonArray();
        for (JsonObject b : from.values()) {
            if (!userId.equals(text(b, "user_id"))) {
                continue;
            }
            JsonObject row = from == savedBookings ? pick(b, LINER_KEYS) : new JsonObject();
            for (String key : new String[]{"booking_id", "journeydate_time", "status", "status_id", "driver_ratng", "rating_id"}) {
                if (b.has(key)) {
                    row.add(key, b.get(key));
                }
            }
            row.addProperty("address", addressOf(b));
            list.add(row);
        }
        return list;
    }

    JsonObject detail(JsonObject b) {
        JsonObject a = addresses.getOrDefault(text(b, "address_id"), new JsonObject());
        JsonObject d = pick(b, LINER_KEYS);
        d.addProperty("address", addressOf(b));
        d.addProperty("profile_pic", "");
        d.addProperty("pickup_request_date", text(b, "journeydate_time"));
        d.addProperty("booking_date_time", text(b, "booking_date_time"));
        d.addProperty("contact_no", text(a, "contact_no"));
        d.addProperty("require_more_bin", text(b, "require_more_bin"));
        d.addProperty("bin_qty", text(b, "bin"));
        d.addProperty("latitude", text(a, "latitude"));
        d.addProperty("longitude", text(a, "longitude"));
        d.addProperty("supply_no", text(b, "supplyno"));
        d.addProperty("notes", text(b, "notes"));
        return d;
    }

    /** The given fields of o, each as text. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            picked.addProperty(key, text(o, key));
        }
        return picked;
    }

    /** The listed form of an address, in the names that the app's Vehicle rows read. */
    static JsonObject listed(JsonObject a) {
        JsonObject row = new JsonObject();
        row.addProperty("id", text(a, "id"));
        row.addProperty("name", text(a, "name"));
        row.addProperty("address", text(a, "address"));
        row.addProperty("city", text(a, "city_district"));
        row.addProperty("pincode", text(a, "pin_code"));
        row.addProperty("contact", text(a, "contact_no"));
        return row;
    }

    String addressOf(JsonObject booking) {
        return text(addresses.getOrDefault(text(booking, "address_id"), new JsonObject()), "address");
    }

    static void setStatus(JsonObject booking, String id) {
        booking.addProperty("status_id", id);
        booking.addProperty("status", STATUS[Integer.parseInt(id)]);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    static JsonObject status(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", text);
        return o;
    }

    /** A field as text: "" when it is missing or null. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
