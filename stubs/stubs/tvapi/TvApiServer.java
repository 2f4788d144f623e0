// Local TV API server (stand-in for the app's backend, which can't be had): serves the client's TV API, SAPI, ads,
// media and message-queue paths on 127.0.0.1, every answer computed from stubs/data/*.json, the request and its state.
package stubs.tvapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class TvApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler { Object handle(Call call) throws Exception; }

    /** An error answer: NorvatorError fields (Message, label, labelParams, userCode, statusCode, backoff, solution …). */
    static final class ApiError extends RuntimeException {
        final int code;
        final JsonObject body = new JsonObject();

        ApiError(int code, String userCode, String label, String message, Object... labelParams) {
            super(message);
            this.code = code;
            body.addProperty("Message", message);
            body.addProperty("label", label);
            body.addProperty("userCode", userCode);
            body.addProperty("statusCode", code);
            if (labelParams.length > 0) {
                JsonArray p = new JsonArray();
                for (Object o : labelParams) p.add(String.valueOf(o));
                body.add("labelParams", p);
            }
        }

        ApiError with(String name, Object value) {
            body.add(name, GSON.toJsonTree(value));
            return this;
        }
    }

    /** An answer other than plain JSON with code 200. */
    static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(int code, Object value) {
            Reply r = new Reply();
            r.code = code;
            r.body = GSON.toJson(clean(GSON.toJsonTree(value))).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply of(int code, String type, byte[] body) {
            Reply r = new Reply();
            r.code = code;
            r.type = type;
            r.body = body;
            return r;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request: its path variables, query and form parameters, JSON body and the caller's session. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final Map<String, String> vars = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final String raw;
        JsonElement body;
        Store.Session session;
        Store.User user;

        Call(HttpExchange exchange, String raw) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.raw = raw;
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) {
                parseForm(raw, params);
            } else if (!raw.isBlank()) {
                try {
                    body = JsonParser.parseString(raw);
                } catch (RuntimeException notJson) {
                    if (raw.contains("=")) parseForm(raw, params);
                }
            }
            // SAPI posts its JSON as the form field "json"
            if (body == null && params.containsKey("json")) body = JsonParser.parseString(params.get("json"));
        }

        private static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String var(String name) { return vars.get(name); }

        String param(String name) { return params.get(name); }

        JsonObject json() { return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }

        /** A string field of the JSON body (or a form/query parameter of that name). */
        String field(String name) {
            JsonElement e = json().get(name);
            return e != null && !e.isJsonNull() ? (e.isJsonPrimitive() ? e.getAsString() : e.toString()) : params.get(name);
        }

        String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        String lang() {
            String l = param("lang");
            if (l == null && user != null) l = user.lang;
            return l;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException absent) {
                return fallback;
            }
        }
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Map<String, String> vars) {
            if (!this.method.equals(method) || path.length != pattern.length) return false;
            for (int i = 0; i < path.length; i++) {
                if (pattern[i].startsWith("{")) vars.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
                else if (!pattern[i].equals(path[i])) return false;
            }
            return true;
        }
    }

    static volatile boolean verbose;

    final Store store;
    final HttpServer http;
    final MessageQueue messageQueue;
    final Wire wire;
    private final List<Route> routes = new ArrayList<>();

    private TvApiServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tvapi-stub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        wire = new Wire(store, baseUrl());
        messageQueue = new MessageQueue(this);
        new AuthRoutes(this).register();
        new ContentRoutes(this).register();
        new AccountRoutes(this).register();
        new MediaRoutes(this).register();
    }

    /** Starts the server on 127.0.0.1 with the data of stubs/data; port 0 takes a free port. */
    public static TvApiServer start(int port) throws IOException {
        return start(port, null);
    }

    public static TvApiServer start(int port, String dataDir) throws IOException {
        TvApiServer server = new TvApiServer(new Store(Store.dataDir(dataDir)), port);
        server.http.start();
        server.messageQueue.start();
        return server;
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /** The TV API endpoint the app's endpoint setting takes: http://127.0.0.1:PORT/v1/ */
    public String tvapiUrl() { return baseUrl() + "v1/"; }

    /** The SAPI (IDX) endpoint: http://127.0.0.1:PORT/idx/ */
    public String sapiUrl() { return baseUrl() + "idx/"; }

    public void stop() {
        messageQueue.stop();
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        TvApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("TV API stub: " + server.tvapiUrl());
        System.out.println("SAPI stub:   " + server.sapiUrl());
        System.out.println("Ads:         " + server.baseUrl() + "ads/");
        Thread.currentThread().join();
    }

    void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(exchange, raw);
            reply = dispatch(call, exchange.getRequestURI().getPath());
        } catch (ApiError e) {
            reply = Reply.json(e.code, e.body);
            if (e.code == 401) {
                String code = e.body.get("userCode").getAsString();
                reply.header("WWW-Authenticate", "Bearer realm=\"tvapi\", error=\"invalid_token\"")
                        .header("X-Token-Status", code.equals("TOKEN_EXPIRED") ? "expired" : code.equals("SESSION_LOGGED_OUT") ? "logged-out" : "invalid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, new ApiError(500, "SERVER_ERROR", "sg.ui.error.something.wrong", String.valueOf(e)).body);
        }
        if (verbose) System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.code);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(Call call, String path) throws Exception {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        boolean pathKnown = false;
        for (Route r : routes) {
            call.vars.clear();
            if (!r.matches(call.method, parts, call.vars)) {
                if (r.matches(r.method, parts, new LinkedHashMap<>())) pathKnown = true;
                continue;
            }
            if (r.auth) authenticate(call);
            Object out = r.handler.handle(call);
            return out instanceof Reply ? (Reply) out : Reply.json(200, out);
        }
        throw pathKnown ? new ApiError(405, "METHOD_NOT_ALLOWED", "sg.ui.error.something.wrong", call.method + " not allowed on " + path)
                : new ApiError(404, "NOT_FOUND", "sg.ui.error.not_found", "No such path: " + path);
    }

    /**
     * Finds the session of "Authorization: Bearer TOKEN". A 401 says which case it is, in the header X-Token-Status
     * and the body's userCode: invalid (TOKEN_MISSING / TOKEN_INVALID), expired (TOKEN_EXPIRED: log in again),
     * logged-out (SESSION_LOGGED_OUT: the device was removed from the account; logOut=true).
     */
    void authenticate(Call call) {
        String auth = call.header("Authorization");
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        Store.Session s = token == null ? null : store.sessions.get(token);
        if (s == null) throw unauthorized(token == null ? "TOKEN_MISSING" : "TOKEN_INVALID", "sg.ui.error.session.invalid", "Unknown token");
        if (s.loggedOut) throw unauthorized("SESSION_LOGGED_OUT", "sg.ui.error.session_logged_out", "Device removed from the account").with("logOut", true);
        if (System.currentTimeMillis() > s.expiresAt) throw unauthorized("TOKEN_EXPIRED", "sg.ui.error.session.expired", "Token expired");
        call.session = s;
        call.user = store.users.get(s.userId);
        for (Store.Device d : call.user.devices) if (d.id.equals(s.deviceId)) d.lastSeen = System.currentTimeMillis();
    }

    private static ApiError unauthorized(String userCode, String label, String message) {
        return new ApiError(401, userCode, label, message);
    }

    /** Drops empty objects anywhere in the tree (the client turns "{}" into "[]"). */
    static JsonElement clean(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = clean(m.getValue());
                if (!(v.isJsonObject() && v.getAsJsonObject().size() == 0)) out.add(m.getKey(), v);
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement v : e.getAsJsonArray()) {
                JsonElement c = clean(v);
                if (!(c.isJsonObject() && c.getAsJsonObject().size() == 0)) out.add(c);
            }
            return out;
        }
        return e;
    }
}
