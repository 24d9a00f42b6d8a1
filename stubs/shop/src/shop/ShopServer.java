package shop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's backend at https://www.shop.example/rest/... (and the media files it
 * links to): HTTPS on 127.0.0.1:443 with the certificate in stubs/shop/stand-in.p12, plain HTTP
 * on 127.0.0.1:80. State lives in a {@link Store} seeded from stubs/shop/data.json.
 * Run alone: javac -cp LIBS -d target/shop $(find stubs/shop/src -name "*.java"), then
 * java -cp target/shop:LIBS shop.ShopServer (LIBS = the gson 2.10.1 jar and, for GatewayApi, the
 * spongycastle scprov, scpkix and sc-light 1.47.0.3 jars; root may bind 443/80).
 * System properties: shop.data, shop.keystore, shop.address, shop.httpsPort, shop.httpPort, shop.log.
 */
public final class ShopServer {
    private static final String RUNNING = "shop.stand-in.running";
    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService pool;
    private static Store store;
    private static Router router;
    private static boolean log = Boolean.getBoolean("shop.log");

    private ShopServer() {
    }

    public static void main(String[] args) throws Exception {
        log = true;
        start();
        System.out.println("Stand-in shop server on https://127.0.0.1:" + https.getAddress().getPort()
                + " and http://127.0.0.1:" + http.getAddress().getPort());
    }

    /**
     * Starts both listeners once per JVM; later calls do nothing, also from a copy of this class
     * in another class loader (a system property marks the running server).
     */
    public static synchronized void start() {
        if (https != null || System.getProperty(RUNNING) != null) return;
        try {
            resolveHosts();
            store = new Store(System.getProperty("shop.data", "stubs/shop/data.json"));
            router = new Router();
            StartApi.register(router);
            AccountApi.register(router);
            CatalogApi.register(router);
            CartApi.register(router);
            CheckoutApi.register(router);
            ReserveApi.register(router);
            LocatorApi.register(router);
            PagesApi.register(router);
            ReserveApi.seed(store);
            pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "shop-stand-in");
                t.setDaemon(true);
                return t;
            });
            https = HttpsServer.create(new InetSocketAddress(System.getProperty("shop.address", "127.0.0.1"), Integer.getInteger("shop.httpsPort", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ShopServer::handle);
            https.setExecutor(pool);
            http = HttpServer.create(new InetSocketAddress(System.getProperty("shop.address", "127.0.0.1"), Integer.getInteger("shop.httpPort", 80)), 50);
            http.createContext("/", ShopServer::handle);
            http.setExecutor(pool);
            https.start();
            http.start();
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in shop server did not start: " + e, e);
        }
    }

    /**
     * Looks each name of the hosts file (-Djdk.net.hosts.file) up once on the calling thread, before
     * the app runs, so that no app thread reads the file; stubs/java.security keeps the answers.
     */
    private static void resolveHosts() throws Exception {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) return;
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) InetAddress.getByName(words[i]);
        }
    }

    public static synchronized void stop() {
        if (https != null) System.clearProperty(RUNNING);
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        https = null;
        http = null;
        pool = null;
    }

    /** The live state, for tests that look at what the app did. */
    public static synchronized Store store() {
        return store;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "stand-in".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("shop.keystore", "stubs/shop/stand-in.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) {
        if (GatewayApi.answer(ex)) return; // the payment SDK's gateway hosts answer for themselves
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex, store);
            Object result;
            synchronized (store) {
                result = router.dispatch(req);
            }
            if (result instanceof Redirect) {
                status = 302;
                ex.getResponseHeaders().set("Location", ((Redirect) result).location);
                out = new byte[0];
            } else if (result instanceof Media) {
                out = ((Media) result).bytes;
                type = ((Media) result).type;
            } else {
                out = Json.GSON.toJson(Json.el(result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = Json.obj("message", e.getMessage(), "parameters", e.parameters).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Json.obj("message", "Internal error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + status);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** Bytes served as they are (images). */
    static final class Media {
        final byte[] bytes;
        final String type;

        Media(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** A 302 to another page (payment pages hand back to the success page). */
    static final class Redirect {
        final String location;

        Redirect(String location) {
            this.location = location;
        }
    }

    /** An answer other than 2xx: {"message": ..., "parameters": {...}}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject parameters;

        ApiError(int status, String message, Object... parameters) {
            super(message);
            this.status = status;
            this.parameters = parameters.length == 0 ? null : Json.obj(parameters);
        }

        static ApiError notFound(String field, Object value) {
            return new ApiError(404, "No such entity with " + field + " = " + value, "fieldName", field, "fieldValue", value);
        }
    }

    /** One request as the handlers see it: path split into segments after /rest/ and the store code. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final List<String> seg;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> vars = new HashMap<>();
        final Headers headers;
        final JsonElement body;
        final String token;
        final Store store;

        Req(HttpExchange ex, Store store) throws Exception {
            this.store = store;
            method = ex.getRequestMethod().toUpperCase();
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            // Accepted the way a web server would: "//", a trailing "/".
            String p = decode(ex.getRequestURI().getRawPath(), false).replaceAll("/{2,}", "/");
            p = p.replaceAll("^/|/$", "");
            path = p;
            List<String> s = new ArrayList<>(Arrays.asList(p.split("/")));
            if (!s.isEmpty() && s.get(0).equals("rest")) {
                s.remove(0);
                if (!s.isEmpty() && (s.get(0).equals("default") || s.get(0).equals("all"))) s.remove(0);
                s.add(0, "rest");
            }
            seg = s;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int i = pair.indexOf('=');
                    String k = decode(i < 0 ? pair : pair.substring(0, i), true);
                    String v = i < 0 ? "" : decode(pair.substring(i + 1), true);
                    query.put(k, v);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(bytes);
            }
            String text = bytes.toString(StandardCharsets.UTF_8).trim();
            JsonElement b = null;
            if (!text.isEmpty()) {
                try {
                    b = JsonParser.parseString(text);
                } catch (Exception e) {
                    throw new ApiError(400, "Decoding error: " + e.getMessage());
                }
            }
            body = b;
            String auth = headers.getFirst("Authorization");
            token = auth != null && auth.regionMatches(true, 0, "Bearer", 0, 6) ? auth.substring(6).trim() : "";
        }

        String var(String name) {
            return vars.get(name);
        }

        JsonObject bodyObj() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** The customer the bearer token belongs to; 401 without one. */
        int customerId() {
            Integer id = store.customerIdForToken(token);
            if (id == null) {
                throw new ApiError(401, "The consumer isn't authorized to access self.", "resources", "self");
            }
            return id;
        }

        /** Percent-decoding that leaves a stray '%' as it is. */
        static String decode(String s, boolean plusIsSpace) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '%' && i + 2 < s.length()
                        && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else if (c == '+' && plusIsSpace) {
                    out.write(' ');
                } else {
                    byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                    out.write(b, 0, b.length);
                }
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Routes like "GET rest/V1/guest-carts/{cartId}/items" (the store code is already gone). */
    static final class Router {
        interface Handler {
            Object handle(Req req) throws Exception;
        }

        private final List<Object[]> routes = new ArrayList<>();

        void add(String method, String pattern, Handler h) {
            routes.add(new Object[]{method, pattern.split("/"), h});
        }

        Object dispatch(Req req) throws Exception {
            boolean pathKnown = false;
            for (Object[] r : routes) {
                String[] pat = (String[]) r[1];
                if (!matches(pat, req)) continue;
                pathKnown = true;
                if (r[0].equals(req.method)) {
                    return ((Handler) r[2]).handle(req);
                }
            }
            req.vars.clear();
            if (pathKnown) throw new ApiError(405, "Request does not match any route.");
            throw new ApiError(404, "Request does not match any route.");
        }

        /** A pattern ending in "**" matches any longer path. */
        private static boolean matches(String[] pat, Req req) {
            boolean wild = pat[pat.length - 1].equals("**");
            int n = wild ? pat.length - 1 : pat.length;
            if (wild ? req.seg.size() <= n : req.seg.size() != n) return false;
            req.vars.clear();
            for (int i = 0; i < n; i++) {
                String s = req.seg.get(i);
                if (pat[i].startsWith("{")) {
                    if (s.isEmpty()) return false;
                    req.vars.put(pat[i].substring(1, pat[i].length() - 1), s);
                } else if (!pat[i].equalsIgnoreCase(s)) {
                    return false;
                }
            }
            return true;
        }
    }
}
