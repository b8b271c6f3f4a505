// Stand-in for the Places web API (autocomplete, details): a small HTTP server on loopback answering from PLACES.
package places;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlacesServer {
    public static class Place {
        public final String description, reference;
        public final double lat, lng;

        Place(String description, String reference, double lat, double lng) {
            this.description = description;
            this.reference = reference;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final Place[] PLACES = {
            new Place("Brandenburg Gate, Pariser Platz, Berlin, Germany", "ref-bg", 52.516275, 13.377704),
            new Place("Berlin Cathedral, Am Lustgarten, Berlin, Germany", "ref-bc", 52.519069, 13.401075),
            new Place("Berlin Central Station, Europaplatz, Berlin, Germany", "ref-bs", 52.525084, 13.369402),
            new Place("Eiffel Tower, Champ de Mars, Paris, France", "ref-et", 48.858370, 2.294481),
            new Place("Louvre Museum, Rue de Rivoli, Paris, France", "ref-lm", 48.860611, 2.337644),
            new Place("Big Ben, Westminster, London, United Kingdom", "ref-bb", 51.500729, -0.124625),
    };

    private static String url;

    /** Starts the server once on a free port and gives the base URL of its API. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept()) {
                        serve(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "PlacesServer");
            thread.setDaemon(true);
            thread.start();
            url = "http://127.0.0.1:" + server.getLocalPort();
        }
        return url;
    }

    /** Answers one request "GET /path?query HTTP/1.1"; the query is taken as sent (Android's client encodes '|', the JDK's does not). */
    private static void serve(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        String target = in.readLine().split(" ")[1];
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JSONObject answer;
        if (target.startsWith("/autocomplete/json?")) {
            // Matching is a case-insensitive substring test on the description, and other
            // parameters such as a key go unchecked, unlike the Places service; a request without
            // input throws here instead of getting an error status.
            String input = params.get("input").toLowerCase(Locale.ROOT);
            JSONArray predictions = new JSONArray();
            for (Place p : PLACES) {
                if (p.description.toLowerCase(Locale.ROOT).contains(input)) {
                    predictions.put(json("description", p.description, "reference", p.reference));
                }
            }
            answer = json("predictions", predictions, "status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
        } else {
            answer = json("status", "NOT_FOUND");
            for (Place p : PLACES) {
                if (target.startsWith("/details/json?") && p.reference.equals(params.get("reference"))) {
                    // The result carries only geometry.location, where the Places service sends a
                    // fuller place record.
                    answer = json("result", json("geometry", json("location", json("lat", p.lat, "lng", p.lng))),
                            "status", "OK");
                }
            }
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }
}
