// Stand-in for the app's HTTP servers (sync backend, licence check, ticket verifiers, EULA, Twitter, CleverBridge, analytics), on this machine.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on 127.0.0.1:18765. Keeps each user's record (blob and revision) and the join tokens,
 * refuses every licence check, ticket verification and token or voucher adoption, serves the
 * EULA version and the tweets of stubs/standin/tweets.json, and records every request.
 */
public final class StandInServer {
    public static final int PORT = 18765;

    /** One request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    // Tests may load this class in several class loaders of one JVM (one per sandbox), so the
    // server and its state live in JDK objects kept in the system properties, shared by all.
    private static final Map<String, Object> shared = sharedState();
    private static final List<String[]> requests = shared("requests", new ArrayList<String[]>());
    // Each user's record: { revision, blob JSON }
    private static final Map<String, String[]> records = shared("records", new HashMap<String, String[]>());
    private static final Map<String, String> joinTokens = shared("joinTokens", new HashMap<String, String>());
    // Revisions come from one counter, so two users' records never share a revision
    private static final int[] lastRevision = shared("lastRevision", new int[1]);
    private static final String[] eulaVersion = shared("eulaVersion", new String[] {"4.9.8.193"});
    private static final SecureRandom random = new SecureRandom();

    private StandInServer() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sharedState() {
        synchronized (System.getProperties()) {
            Object state = System.getProperties().get("standin.StandInServer");
            if (state == null) {
                state = new HashMap<String, Object>();
                System.getProperties().put("standin.StandInServer", state);
            }
            return (Map<String, Object>) state;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String key, T initial) {
        synchronized (shared) {
            if (!shared.containsKey(key)) {
                shared.put(key, initial);
            }
            return (T) shared.get(key);
        }
    }

    /** Starts the server once; later calls do nothing. */
    public static void start() {
        synchronized (shared) {
            if (shared.containsKey("server")) {
                return;
            }
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/", StandInServer::handle);
                server.start();
                shared.put("server", server);
            } catch (IOException e) {
                throw new IllegalStateException("port " + PORT + " is taken", e);
            }
        }
    }

    /** Every request received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (shared) {
            List<Request> list = new ArrayList<>();
            for (String[] r : requests) {
                list.add(new Request(r[0], r[1], r[2]));
            }
            return list;
        }
    }

    /** Forgets the requests, records and join tokens. */
    public static void reset() {
        synchronized (shared) {
            requests.clear();
            records.clear();
            joinTokens.clear();
        }
    }

    /** The terms version the EULA service reports. */
    public static void setEulaVersion(String version) {
        synchronized (shared) {
            eulaVersion[0] = version;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int code = 200;
        String reply;
        synchronized (shared) {
            requests.add(new String[] {exchange.getRequestMethod(), query == null ? path : path + "?" + query, body});
            JsonObject in = parse(body);
            JsonObject out = new JsonObject();
            if (path.startsWith("/backend/")) {
                backend(path.substring("/backend/".length()), in, out);
            } else if (path.startsWith("/iaps/verify/")) {
                // Every ticket is refused: a reply that is not 200 with a refusal code.
                code = 202;
                JsonObject error = new JsonObject();
                error.addProperty("code", 1002);
                error.addProperty("message", "ticket refused");
                out.addProperty("result", "error");
                out.add("error", error);
            } else if (path.equals("/eula/version")) {
                out.addProperty("version", eulaVersion[0]);
            } else if (path.equals("/twitter/oauth2/token")) {
                // Any request gets a bearer token; the Twitter token endpoint refuses requests
                // without valid client credentials.
                out.addProperty("token_type", "bearer");
                out.addProperty("access_token", newToken(24));
            } else if (path.equals("/twitter/guest/activate.json")) {
                // Issued without checking a bearer token, which Twitter's guest activation
                // requires.
                out.addProperty("guest_token", newToken(16));
            } else if (path.equals("/twitter/statuses/user_timeline.json")) {
                // Twitter's user timeline needs a screen_name or user_id; here both are ignored
                // and every user gets the same file's tweets.
                reply = timeline(query(query));
                respond(exchange, 200, reply);
                return;
            } else if (path.equals("/cleverbridge/userinfo") || path.startsWith("/analytics/")) {
                out.addProperty("status", "ok");
            } else {
                code = 404;
                out.addProperty("status", "error");
            }
            reply = out.toString();
        }
        respond(exchange, code, reply);
    }

    private static void backend(String op, JsonObject in, JsonObject out) {
        String user = string(in, "user");
        String[] record = records.get(user);
        String status = "ok";
        switch (op) {
            case "get":
                if (user.isEmpty()) {
                    status = "error";
                } else if (record != null) {
                    out.addProperty("revision", Integer.parseInt(record[0]));
                    if (!record[0].equals(string(in, "have"))) {
                        out.addProperty("data", record[1]);
                    }
                }
                break;
            case "put":
                if (user.isEmpty() || string(in, "data").isEmpty()) {
                    status = "error";
                    break;
                }
                records.put(user, new String[] {String.valueOf(++lastRevision[0]), string(in, "data")});
                out.addProperty("revision", lastRevision[0]);
                break;
            case "update":
                if (user.isEmpty() || string(in, "data").isEmpty()) {
                    status = "error";
                } else if (record == null) {
                    status = "norecord";
                } else if (!record[0].equals(string(in, "oldrev"))) {
                    status = "conflict";
                    out.addProperty("revision", Integer.parseInt(record[0]));
                } else {
                    records.put(user, new String[] {String.valueOf(++lastRevision[0]), string(in, "data")});
                    out.addProperty("revision", lastRevision[0]);
                }
                break;
            case "join/put":
                if (user.isEmpty()) {
                    status = "error";
                } else {
                    String token = newToken(8);
                    joinTokens.put(token, user);
                    out.addProperty("token", token);
                }
                break;
            case "join/get":
                // A join token works once.
                String owner = joinTokens.remove(string(in, "token"));
                if (owner == null) {
                    status = "error";
                } else {
                    out.addProperty("user", owner);
                }
                break;
            case "license/verify":
                // The licence check always refuses.
                out.addProperty("result", "error");
                out.addProperty("reason", "license_not_valid");
                return;
            default:
                // Token and voucher adoption are refused, like any unknown operation.
                status = "error";
                out.addProperty("reason", "refused");
                break;
        }
        out.addProperty("status", status);
    }

    private static String timeline(Map<String, String> query) {
        JsonArray tweets = new JsonArray();
        try {
            tweets = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/tweets.json")),
                    StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            // No tweets file: an empty timeline
        }
        long since = query.containsKey("since_id") ? Long.parseLong(query.get("since_id")) : 0;
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
        JsonArray out = new JsonArray();
        for (JsonElement tweet : tweets) {
            // Tweets keep the file's order; Twitter returns a timeline newest first.
            if (out.size() < count && Long.parseLong(string(tweet.getAsJsonObject(), "id_str")) > since) {
                out.add(tweet);
            }
        }
        return out.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String newToken(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void respond(HttpExchange exchange, int code, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
