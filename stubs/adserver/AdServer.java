/*
 * Stand-in for the house-ad server behind Config_URL, an ad service not rebuilt here: a small HTTP
 * server on 127.0.0.1 that answers the ad library's form POSTs for the apps registered with it
 * (package name and signature key), counts their hits and serves ad.png. Point
 * Config_URL.URL_REGISTER at url().
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final AtomicInteger hits = new AtomicInteger();
    private final AtomicInteger answered = new AtomicInteger();
    private final byte[] image;
    private final HttpServer server;

    public AdServer() throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream("ad.png")) {
            image = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void register(String packageName, String signatureKey) {
        apps.put(packageName, signatureKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int hits() {
        return hits.get();
    }

    /** How many form POSTs have been answered. */
    public int answered() {
        return answered.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = answer(readForm(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if ("/ad.png".equals(exchange.getRequestURI().getPath())) {
            body = image;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            answered.incrementAndGet();
        }
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private String answer(Map<String, String> form) {
        JSONObject reply = new JSONObject();
        try {
            String tag = form.get("tag");
            String key = apps.get(String.valueOf(form.get("app_package_name")));
            if ("authenticate_device".equals(tag) && key != null && key.equals(form.get("app_signature_key"))) {
                reply.put("error", false).put("ad_typeof", form.get("app_add_type"))
                        .put("authDevice", new JSONObject().put("image_path", url() + "ad.png")
                                .put("domain_name", url() + "landing"));
            } else if ("update_hit_counter".equals(tag) && apps.containsKey(form.get("app_signature"))) {
                hits.incrementAndGet();
                reply.put("error", false).put("ad_typeof", form.get("ad_type"));
            } else {
                reply.put("error", true).put("ad_typeof", "").put("message", "Unknown app or tag");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }
}
