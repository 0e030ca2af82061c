/*
 * Routes live in a static path map that the static initializer fills: it sets the default config
 * switches, registers the config, activation, phone, login and order handlers, and then the
 * handlers of the other route classes. start() then binds a single HttpServer. Each request's
 * query string and form body are decoded into one sorted map, where body values replace query
 * values of the same name. The request is logged and handed to the route for its path, and a
 * RuntimeException from a route becomes a 500 carrying the exception text. All routes share the
 * static maps and sets, and sdkuids and order numbers are drawn from one shared counter.
 */
package com.zalbezo.gp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's server (not rebuilt): a small HTTP server on 127.0.0.1:18731 that
 * answers each path the SDK calls from what it was sent (accounts, issued ids, orders, bound
 * phones) and keeps a log of every request as "path key=value&...". Unknown paths get 404.
 */
public class StandInServer {
    public static final int PORT = 18731;

    public interface Route {
        String answer(Map<String, String> params);
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static StandInServer instance;
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** ey_order_id -> the params the order was created with. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Store order ids already credited (Google "Gorid", ONE store "purchaseId"). */
    public static final Set<String> credited = ConcurrentHashMap.newKeySet();
    /** sdkuids whose payments are refused (code 466) and locked. */
    public static final Set<String> blacklist = ConcurrentHashMap.newKeySet();
    /** The game's switches that sdk/config answers; a test may change them. */
    public static final Map<String, String> settings = new ConcurrentHashMap<>();
    /** area + phone -> the last code sent to that phone (the text message the user would read). */
    public static final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    /** sdkuid -> bound area + phone. */
    public static final Map<String, String> phones = new ConcurrentHashMap<>();
    /** login key ("eyou:" account, "facebook:" id, "google:" id) -> {password, sdkuid}. */
    static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private static int nextId = 10000;
    private static final Random random = new Random();
    private final HttpServer http;

    static {
        settings.put("isShowFloat", "1");
        settings.put("isShowBBS", "0");
        settings.put("isShowContact", "1");
        settings.put("fbflag", "1");
        settings.put("fblink", "https://www.facebook.com/");
        settings.put("istour", "0");
        settings.put("onestorepayflag", "0");
        settings.put("morePay", "1");
        settings.put("currency", "USD");
        route("sdk/config", p -> answer("1", "200", "", new JSONObject(settings)));
        route("sdk/activate", StandInServer::activate);
        route("sdk/pay_user", p -> answer("1", "200", "", data("lock", blacklist.contains(p.get("sdkuid")) ? "1" : "0")));
        route("sdk/track", p -> empty(p.get("event")) ? answer("0", "400", "event missing", null) : answer("1", "200", "", null));
        route("sdk/phone/code", StandInServer::phoneCode);
        route("sdk/phone/bind", p -> bindPhone(p, false));
        route("sdk/phone/edit", p -> bindPhone(p, true));
        route("sdk/phone/check", p -> empty(p.get("sdkuid")) ? answer("0", "400", "sdkuid missing", null)
                : answer("1", "200", "", data("bind", phones.containsKey(p.get("sdkuid")) ? "1" : "0")));
        route("sdk/login/eyou", p -> empty(p.get("password")) ? answer("0", "400", "password missing", null)
                : login("eyou:", p.get("account"), p.get("password")));
        route("sdk/login/facebook", p -> login("facebook:", p.get("accid"), null));
        route("sdk/login/google", p -> login("google:", p.get("accid"), null));
        route("sdk/order/create", StandInServer::createOrder);
        GooglePayRoutes.register();
        OneStoreRoutes.register();
        OrderServiceRoutes.register();
        ShareRoutes.register();
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once and returns it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server: " + e, e);
            }
        }
        return instance;
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> params = new TreeMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        StringBuilder line = new StringBuilder(path).append(' ');
        for (Map.Entry<String, String> e : params.entrySet()) {
            line.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        log.add(line.substring(0, line.length() - 1));
        Route route = routes.get(path);
        int status = 200;
        String body;
        if (route == null) {
            status = 404;
            body = "not found";
        } else {
            try {
                body = route.answer(params);
            } catch (RuntimeException e) {
                status = 500;
                body = String.valueOf(e);
            }
        }
        byte[] bytes = body.getBytes(path.equals(ShareRoutes.PATH) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", route == null ? "text/plain" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    static JSONObject data(String... keysAndValues) {
        Map<String, String> data = new TreeMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(data);
    }

    /** {"status":..,"code":..,"message":..,"data":{..}} */
    static String answer(String status, String code, String message, JSONObject data) {
        Map<String, Object> jo = new TreeMap<>();
        jo.put("status", status);
        jo.put("code", code);
        jo.put("message", message);
        jo.put("data", data == null ? new JSONObject() : data);
        return new JSONObject(jo).toString();
    }

    private static String missing(Map<String, String> p, String... fields) {
        for (String field : fields) {
            if (empty(p.get(field))) {
                return answer("0", "400", field + " missing", null);
            }
        }
        return null;
    }

    private static String activate(Map<String, String> p) {
        String refused = missing(p, "appId", "appKey", "serverId", "roleid", "sdkuid");
        if (refused != null) {
            return refused;
        }
        if (blacklist.contains(p.get("sdkuid"))) {
            return answer("0", "466", "Account is blacklisted", null);
        }
        return answer("1", "200", "Activated", data("serverId", p.get("serverId"), "roleid", p.get("roleid"), "sdkuid", p.get("sdkuid")));
    }

    private static synchronized String phoneCode(Map<String, String> p) {
        String refused = missing(p, "sdkuid", "phone");
        if (refused != null) {
            return refused;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        phoneCodes.put(p.get("area") + p.get("phone"), code);
        return answer("1", "200", "Code sent", null);
    }

    /** Binds (or, for an edit, changes) the user's phone when the code sent to it is given back. */
    private static synchronized String bindPhone(Map<String, String> p, boolean edit) {
        String refused = missing(p, "sdkuid", "phone", "code");
        if (refused != null) {
            return refused;
        }
        String phone = p.get("area") + p.get("phone");
        if (!p.get("code").equals(phoneCodes.get(phone))) {
            return answer("0", "403", "Wrong code", null);
        }
        if (phones.containsKey(p.get("sdkuid")) != edit) {
            return edit ? answer("0", "404", "No phone bound", null) : answer("0", "409", "Phone already bound", null);
        }
        phoneCodes.remove(phone);
        phones.put(p.get("sdkuid"), phone);
        return answer("1", "200", edit ? "Phone changed" : "Phone bound", data("phone", p.get("phone"), "area", p.get("area")));
    }

    /** A new account is registered; a known one must give the same password (if it has one). */
    private static synchronized String login(String kind, String id, String password) {
        if (empty(id)) {
            return answer("0", "400", "Account missing", null);
        }
        String key = kind + id;
        String[] account = accounts.get(key);
        if (account == null) {
            account = new String[]{password, String.valueOf(++nextId)};
            accounts.put(key, account);
        } else if (password != null && !password.equals(account[0])) {
            return answer("0", "401", "Wrong password", null);
        }
        return answer("1", "200", "", data("sdkuid", account[1], "token", UUID.randomUUID().toString()));
    }

    private static synchronized String createOrder(Map<String, String> p) {
        String refused = missing(p, "serverid", "roleid", "sdkuid", "amount", "cp_order_id", "sku");
        if (refused != null) {
            return refused;
        }
        String id = "EY" + (++nextId);
        orders.put(id, new TreeMap<>(p));
        return answer("1", "100", "", data("ey_order_id", id, "cp_order_id", p.get("cp_order_id"), "sku", p.get("sku"), "amount", p.get("amount")));
    }
}
