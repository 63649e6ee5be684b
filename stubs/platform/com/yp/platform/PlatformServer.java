/*
 * handle reads the URL-encoded body into a sorted map, takes the request name from the path after
 * its leading slash, and passes both to answer, which checks that app.<app_id>.key exists (else
 * ret 2) and that sign matches (else ret 3) before dispatching, with unknown names giving ret 5.
 * For check_order, an order.<id> of paid gives ret 0, pending gives 1, and anything else, missing
 * included, gives 4. conf gathers the app.<id>.conf.* entries into a JSON object. Body pairs with
 * no = or an empty name are dropped.
 */
package com.yp.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game platform's server, which can't be had here. It answers conf, start,
 * check_order and online_time on the JDK's HTTP server, checks every sign with the app's key,
 * takes its apps, their config and keys, and its orders from platform.properties beside it,
 * and prints what it received and answered.
 *
 * Run: java stubs/platform/com/yp/platform/PlatformServer.java [port] [data file]
 */
public class PlatformServer {

    public static final String DATA_FILE = "stubs/platform/com/yp/platform/platform.properties";

    /** The data it answers from: read at each request, so it may be changed while it runs. */
    public final Properties data = new Properties();
    /** What it received, one "path {params}" a request. */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    private final HttpServer server;

    public PlatformServer(int port, String dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("platform stand-in on port " + port + ", data " + dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(1);
        String answer = answer(path, params);
        received.add(path + " " + params);
        System.out.println("platform <- " + path + " " + params + "\nplatform -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> params) {
        String appId = params.get("app_id");
        String key = data.getProperty("app." + appId + ".key");
        if (key == null) {
            return json(2, "unknown app " + appId, "{}");
        }
        if (!sign(params, key).equals(params.get("sign"))) {
            return json(3, "sign error", "{}");
        }
        switch (path) {
            case "conf":
                return json(0, "ok", confOf(appId));
            case "start":
            case "online_time":
                return json(0, "ok", "{}");
            case "check_order":
                String orderId = params.get("game_order_id");
                String status = data.getProperty("order." + orderId, "unknown");
                String order = "{\"game_order_id\":" + quote(orderId) + "}";
                if (status.equals("paid")) {
                    return json(0, "ok", order);
                }
                return json(status.equals("pending") ? 1 : 4, "order " + orderId + " " + status, order);
            default:
                return json(5, "unknown request " + path, "{}");
        }
    }

    private String confOf(String appId) {
        String prefix = "app." + appId + ".conf.";
        StringBuilder conf = new StringBuilder();
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                conf.append(conf.length() == 0 ? "{" : ",")
                        .append(quote(name.substring(prefix.length()))).append(':').append(quote(data.getProperty(name)));
            }
        }
        return conf.length() == 0 ? "{}" : conf.append('}').toString();
    }

    /** The params but sign, sorted by key, as k=v joined by &, then the app key: MD5 in lower-case hex. */
    static String sign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> params = new TreeMap<String, String>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String json(int ret, String msg, String data) {
        return "{\"ret\":" + ret + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : DATA_FILE);
    }
}
