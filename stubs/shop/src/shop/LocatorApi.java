package shop;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import shop.ShopServer.ApiError;
import shop.ShopServer.Media;
import shop.ShopServer.Req;
import shop.ShopServer.Router;

/**
 * The store locator and the two Google Maps services the app calls, answered from the
 * coordinates alone: Distance Matrix (maps.googleapis.com, great-circle distances) and static map
 * images (maps.google.com, a plain picture with the marker in the middle).
 */
final class LocatorApi {
    private static final double EARTH_RADIUS_M = 6371008.8;

    private LocatorApi() {
    }

    static void register(Router r) {
        r.add("GET", "rest/V1/storeLocator", q -> Criteria.parse(q.query).list(Json.objects(Json.arrAt(q.store.data, "stores")),
                (s, f) -> Json.str(s, f) == null ? List.of() : List.of(Json.str(s, f)), LocatorApi::storeJson));
        r.add("GET", "maps/api/distancematrix/json", LocatorApi::distanceMatrix);
        r.add("GET", "maps/api/staticmap", LocatorApi::staticMap);
    }

    /** A store as the app reads it; its image is a static map of where it stands. */
    private static Object storeJson(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.addProperty("status", Json.bool(s, "status"));
        String at = Json.str(s, "latitude") + "," + Json.str(s, "longitude");
        o.addProperty("image", "https://maps.google.com/maps/api/staticmap?center=" + at
                + "&zoom=16&size=800x400&format=png&markers=color:red%7C" + at);
        return o;
    }

    /** "lat,lng" to {lat, lng}, or null when it is not a coordinate pair. */
    private static double[] point(String s) {
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in metres. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "320 m", "1.2 km", "154 km", as Google writes metric distances. */
    static String distanceText(long m) {
        if (m < 1000) return m + " m";
        if (m < 100000) return String.format(Locale.ROOT, "%.1f km", m / 1000.0);
        return Math.round(m / 1000.0) + " km";
    }

    /**
     * Unlike Google's Distance Matrix API, which needs an API key and gives each OK element a
     * duration as well as a distance, this stub ignores any key, mode or units parameter and
     * returns the distance alone.
     */
    private static Object distanceMatrix(Req q) {
        String origins = q.query.getOrDefault("origins", "").trim();
        String destinations = q.query.getOrDefault("destinations", "").trim();
        if (origins.isEmpty() || destinations.isEmpty()) {
            return Json.obj("destination_addresses", List.of(), "origin_addresses", List.of(), "rows", List.of(),
                    "status", "INVALID_REQUEST", "error_message", "Both origins and destinations are required.");
        }
        String[] from = origins.split("\\|");
        String[] to = destinations.split("\\|");
        List<Object> rows = new ArrayList<>();
        for (String o : from) {
            List<Object> elements = new ArrayList<>();
            for (String d : to) {
                double[] a = point(o);
                double[] b = point(d);
                if (a == null || b == null) {
                    elements.add(Json.obj("status", "NOT_FOUND"));
                    continue;
                }
                long m = Math.round(metres(a, b));
                elements.add(Json.obj("distance", Json.obj("text", distanceText(m), "value", m), "status", "OK"));
            }
            rows.add(Json.obj("elements", elements));
        }
        // Google fills origin_addresses and destination_addresses with the addresses it resolved
        // the inputs to, while this stub echoes the input strings unchanged.
        return Json.obj("destination_addresses", List.of(to), "origin_addresses", List.of(from), "rows", rows, "status", "OK");
    }

    /** A light picture of the size asked for (at most 1280 px a side) with a red marker in the middle when markers are asked for. */
    private static Object staticMap(Req q) throws Exception {
        String[] size = q.query.getOrDefault("size", "").split("x");
        int w;
        int h;
        try {
            w = Math.min(1280, Integer.parseInt(size[0].trim()));
            h = Math.min(1280, Integer.parseInt(size[1].trim()));
        } catch (RuntimeException e) {
            throw new ApiError(400, "The size parameter must be WIDTHxHEIGHT.");
        }
        if (w <= 0 || h <= 0) throw new ApiError(400, "The size parameter must be WIDTHxHEIGHT.");
        // The center, zoom, format and key parameters are ignored and the picture is always PNG,
        // whereas Google's Static Maps API draws the map around the given center at the given
        // zoom, in the format asked for.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF9F9F9));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xE4E4E4));
        g.fillRect(0, h / 2 - 4, w, 8);
        g.fillRect(w / 2 - 4, 0, 8, h);
        if (q.query.containsKey("markers")) {
            g.setColor(Color.RED);
            g.fillOval(w / 2 - 8, h / 2 - 8, 16, 16);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Media(out.toByteArray(), "image/png");
    }
}
