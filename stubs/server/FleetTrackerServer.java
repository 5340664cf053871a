/*
 * Stand-in for the fleet-tracker server (http://www.fleet-tracker.example/, named in Apis), which is the
 * maker's and can't be had here: a small HTTP server on this machine that answers each ApiList call from
 * its own devices and trips and keeps what the app sends it. start() points the JVM's HTTP proxy at it,
 * so the app's own requests reach it unchanged and no request leaves the machine.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FleetTrackerServer {
    public static final String KNOWN_IMEI = "356938035643809";

    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    private final List<Map<String, Object>> trips = new ArrayList<>();
    /** The #LOC messages received, in order. */
    public final List<String> locations = Collections.synchronizedList(new ArrayList<String>());
    /** The push token registered for each IMEI. */
    public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** While not 0, every call is answered with this HTTP status and no body, as a server in trouble answers. */
    public volatile int errorStatus;
    private final HttpServer http;
    private final Gson gson = new Gson();

    private FleetTrackerServer() throws IOException {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("CompanyName", "Talvenix Logistics");
        device.put("VehicleName", "HR55AB1234");
        device.put("CompanyId", "12");
        device.put("vehicleId", "345");
        device.put("Logo", "logo.png");
        devices.put(KNOWN_IMEI, device);
        trips.add(trip("T-1001", "INV-501", "2026-12-01", "Delhi", "Jaipur", 0, "Pending"));
        trips.add(trip("T-1002", "INV-502", "2026-12-02", "Jaipur", "Ajmer", 2, "Started"));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server and points the JVM's HTTP proxy at it. */
    public static FleetTrackerServer start() throws IOException {
        FleetTrackerServer server = new FleetTrackerServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The trip with this tracking number, as the server holds it now. */
    public synchronized Map<String, Object> trip(String trackNumber) {
        for (Map<String, Object> trip : trips) {
            if (trip.get("dest_tracknumb").equals(trackNumber)) {
                return trip;
            }
        }
        return null;
    }

    private Map<String, Object> trip(String trackNumber, String invoice, String date, String origin,
                                     String destination, int lastStep, String status) {
        Map<String, Object> trip = new LinkedHashMap<>();
        trip.put("dest_tracknumb", trackNumber);
        trip.put("trip_tracknumb", trackNumber);
        trip.put("invoice_date", date);
        trip.put("invoice", invoice);
        trip.put("vehicle_name", "HR55AB1234");
        trip.put("Mobile", 9876543210L);
        trip.put("origin", origin);
        trip.put("destination", destination);
        trip.put("imei", Long.parseLong(KNOWN_IMEI));
        trip.put("status", status);
        trip.put("LastStepNo", lastStep);
        return trip;
    }

    private synchronized String answer(String path, Map<String, String> query) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/api/trackme/checkimei/")) {
            return devices.containsKey(last) ? "1" : "0";
        } else if (path.startsWith("/api/trackme/getmyimeidetails/")) {
            Map<String, Object> device = devices.get(last);
            return gson.toJson(device == null ? Collections.emptyList() : Collections.singletonList(device));
        } else if (path.equals("/axestrack/getmobiletrips/")) {
            List<Map<String, Object>> open = new ArrayList<>();
            for (Map<String, Object> trip : trips) {
                if (String.valueOf(trip.get("imei")).equals(query.get("imei")) && (Integer) trip.get("LastStepNo") < 4) {
                    open.add(trip);
                }
            }
            return gson.toJson(Collections.singletonMap("Table", open));
        } else if (path.equals("/axestrack/updatemobiletrips/")) {
            Map<String, Object> trip = trip(query.get("tracknumb"));
            if (trip == null || !String.valueOf(trip.get("imei")).equals(query.get("imei"))) {
                return "0";
            }
            int step = Integer.parseInt(query.get("tripstap"));
            trip.put("LastStepNo", step);
            trip.put("status", step == 2 ? "Started" : "Ended");
            return "1";
        } else if (path.equals("/axestrack/trackmeandroidinsertgcm/")) {
            tokens.put(query.get("uImei"), query.get("regIdGcm"));
            return "1";
        } else if (path.equals("/axestrack/insertmobilelocation/")) {
            locations.add(query.get("data"));
            return "1";
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (errorStatus != 0) {
            exchange.sendResponseHeaders(errorStatus, -1);
            exchange.close();
            return;
        }
        String body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
