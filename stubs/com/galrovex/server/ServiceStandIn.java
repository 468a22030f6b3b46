package com.galrovex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the game's service (GalroVexConstants.HOST and EVENT_HOST), which can't be had
 * here: a small HTTP server on the loopback. Every POST body is URL-encoded JSON; each request is
 * printed and kept in arrival order. installed, event, event/ad and recharge answer 200 with no
 * body; sdk/config answers a URL-encoded JSON object computed from the request and from the apps
 * and users registered here.
 */
public class ServiceStandIn {

    /** One request as it came: its path without the leading slash, and its JSON body. */
    public static class Request {
        public final String path;
        public final JSONObject json;

        Request(String path, JSONObject json) {
            this.path = path;
            this.json = json;
        }
    }

    private static final List<String> PATHS = Arrays.asList("installed", "event", "event/ad", "recharge", "sdk/config");

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, String> signs = new ConcurrentHashMap<>();
    private final Map<String, String> adRules = new ConcurrentHashMap<>();
    private final Map<String, String> classifies = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1 at the given port, 0 for a free one. */
    public ServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers an app: config requests for it must be signed with md5(packageName + secret). */
    public void registerApp(String appId, String packageName, String secret, String adRule) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((packageName + secret).getBytes(StandardCharsets.UTF_8));
        signs.put(appId, String.format("%032x", new BigInteger(1, digest)));
        adRules.put(appId, adRule);
    }

    /** Registers the class the service has put a user in. */
    public void registerClassify(String uuid, String classify) {
        classifies.put(uuid, classify);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(URLDecoder.decode(body, "UTF-8"));
            System.out.println("service <- " + path + " " + json);
            requests.add(new Request(path, json));
            if (!PATHS.contains(path)) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.equals("sdk/config")) {
                byte[] answer = URLEncoder.encode(config(json).toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
        } catch (Exception e) {
            System.out.println("service: bad request " + e);
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject config(JSONObject request) throws Exception {
        String appId = request.optString("sy_appId");
        String sign = request.optString("sy_sign", null);
        JSONObject answer = new JSONObject();
        answer.put("status", sign == null || sign.equals(signs.get(appId)));
        answer.put("country", request.optString("sy_country"));
        answer.put("classify", classifies.getOrDefault(request.optString("sy_uuid"), ""));
        answer.put("adRule", adRules.getOrDefault(appId, ""));
        return answer;
    }
}
