/*
 * Stand-in for the Calvomex backend: a tiny local HTTP server that answers the
 * calls the SDK makes, using the brand data in stubs/server/brand.json.
 * It is NOT the real server and does not claim to behave exactly like it;
 * it only exists so tests and the example app have something to talk to.
 * Every request it receives is printed as one line and kept for received().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final List<String> lines = new ArrayList<>();
    private final Map<String, String> customersByDevice = new HashMap<>();
    private final Map<String, String> customersByIdentity = new HashMap<>();
    private int customerCounter = 0;

    /** Status code plus JSON body to send back. */
    private record Reply(int status, JsonElement body) {}

    public StubServer(int port, Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        this.data = JsonParser.parseString(text).getAsJsonObject();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.server.createContext("/", this::handle);
        this.server.setExecutor(executor);
    }

    public void start() { server.start(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public List<String> received() {
        synchronized (lines) { return new ArrayList<>(lines); }
    }

    public JsonObject data() { return data; }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/brand.json");
        StubServer stub = new StubServer(port, file);
        stub.start();
        System.out.println("Stand-in backend listening on " + stub.baseUrl());
    }

    private void print(String line) {
        synchronized (lines) {
            System.out.println(line);
            lines.add(line);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Reply reply;
            if (method.equals("GET") && path.equals("/received")) {
                reply = new Reply(200, new Gson().toJsonTree(received()));
            } else if (!text(data, "apiKey").equals(ex.getRequestHeaders().getFirst("authorization"))) {
                print("refused " + method + " " + path + ": invalid api key");
                reply = new Reply(401, message("invalid api key"));
            } else {
                try {
                    synchronized (this) { reply = route(method, path, body); }
                } catch (RuntimeException e) {
                    print("refused " + method + " " + path + ": malformed body");
                    reply = new Reply(400, message("malformed body"));
                }
            }
            byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(reply.status(), out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
    }

    private Reply route(String method, String path, String body) {
        String route = method + " " + path;
        switch (route) {
            case "GET /brand/verify":
                print("brand verified " + text(data, "brandId"));
                return ok("data", data.get("brandId"));
            case "GET /events": return events();
            case "GET /attributes":
                print("served attributes " + data.getAsJsonArray("attributes").size());
                return ok("data", data.get("attributes").deepCopy());
            case "GET /features":
                print("served features");
                return ok("data", data.get("features").deepCopy());
            case "POST /device/identify": return identify(json(body));
            case "POST /device/login": return login(json(body));
            case "POST /events/record": return recordEvents(json(body));
            case "POST /attributes/record": return recordAttribute(json(body));
            case "POST /device/token": return token(json(body));
            default:
                print("not found " + route);
                return new Reply(404, message("not found"));
        }
    }

    private Reply events() {
        JsonArray common = data.getAsJsonArray("commonProperties");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            JsonArray props = event.has("properties") ? event.getAsJsonArray("properties") : new JsonArray();
            props.addAll(common.deepCopy());
            event.add("properties", props);
            out.add(event);
        }
        print("served events " + out.size());
        return ok("data", out);
    }

    private Reply identify(JsonObject req) {
        String device = text(req, "deviceId");
        if (device.isBlank()) return missing("POST /device/identify", "deviceId");
        String customer = customersByDevice.computeIfAbsent(device, k -> "C-" + (++customerCounter));
        print("identify device=" + device + " os=" + valueOf(req.get("osAndVersion")) + " -> customer=" + customer);
        return ok("data", new JsonPrimitive(customer));
    }

    private Reply login(JsonObject req) {
        String device = text(req, "deviceId");
        String identity = text(req, "uniqueIdentity");
        if (device.isBlank()) return missing("POST /device/login", "deviceId");
        if (identity.isBlank()) return missing("POST /device/login", "uniqueIdentity");
        String customer = customersByIdentity.computeIfAbsent(identity, k -> "C-" + (++customerCounter));
        print("login device=" + device + " identity=" + identity + " -> customer=" + customer);
        return ok("data", new JsonPrimitive(customer));
    }

    private Reply recordEvents(JsonObject req) {
        JsonArray events = isNull(req.get("events")) ? new JsonArray() : req.getAsJsonArray("events");
        List<String> accepted = new ArrayList<>(); // validate all first: nothing is stored if one is bad
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            String id = isNull(event.get("eventId")) ? "null" : text(event, "eventId");
            JsonObject known = findEvent(id);
            if (known == null) return refuseEvent(id, "unknown event id " + id);
            Map<String, String> names = new HashMap<>(); // property id -> name, own and common
            List<JsonElement> allowed = new ArrayList<>();
            known.getAsJsonArray("properties").forEach(allowed::add);
            data.getAsJsonArray("commonProperties").forEach(allowed::add);
            for (JsonElement p : allowed) names.put(text(p.getAsJsonObject(), "id"), text(p.getAsJsonObject(), "name"));
            StringJoiner props = new StringJoiner(", ", "{", "}");
            JsonArray sent = isNull(event.get("properties")) ? new JsonArray() : event.getAsJsonArray("properties");
            for (JsonElement p : sent) {
                String pid = text(p.getAsJsonObject(), "id");
                if (!names.containsKey(pid)) return refuseEvent(id, "unknown property id " + pid + " for event " + id);
                props.add(names.get(pid) + "=" + valueOf(p.getAsJsonObject().get("value")));
            }
            accepted.add("event \"" + text(known, "name") + "\" id=" + id + " device=" + valueOf(req.get("deviceId"))
                    + " campaignInstance=" + valueOf(event.get("campaignCustomerInstanceId")) + " props=" + props);
        }
        accepted.forEach(this::print);
        return new Reply(200, result(true, "recorded"));
    }

    private Reply refuseEvent(String id, String problem) {
        print("refused event id=" + id + ": " + problem);
        return new Reply(400, result(false, problem));
    }

    private Reply recordAttribute(JsonObject req) {
        String id = text(req, "attributeId");
        String name = null;
        for (JsonElement a : data.getAsJsonArray("attributes")) {
            if (text(a.getAsJsonObject(), "id").equals(id)) name = text(a.getAsJsonObject(), "name");
        }
        String reason = null;
        if (!text(data, "brandId").equals(text(req, "brandId"))) reason = "brandId " + valueOf(req.get("brandId")) + " does not match";
        else if (name == null) reason = "unknown attribute id " + id;
        if (reason != null) {
            print("refused attribute id=" + valueOf(req.get("attributeId")) + ": " + reason);
            return new Reply(400, result(false, null));
        }
        print("attribute \"" + name + "\" id=" + id + " value=" + valueOf(req.get("value")));
        return new Reply(200, result(true, null));
    }

    private Reply token(JsonObject req) {
        JsonElement holder = req.get("firebaseToken");
        String token = isNull(holder) ? "" : text(holder.getAsJsonObject(), "token");
        if (token.isBlank()) return missing("POST /device/token", "token");
        print("token device=" + valueOf(req.get("deviceId")) + " token=" + token
                + " granted=" + valueOf(req.get("isNotificationGranted")) + " platform=" + valueOf(req.get("platform")));
        // A test may put another reply body under "tokenReply" in data().
        return new Reply(200, data.has("tokenReply") ? data.get("tokenReply") : message("Token saved"));
    }

    private JsonObject findEvent(String id) {
        for (JsonElement e : data.getAsJsonArray("events")) {
            if (text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Reply missing(String route, String field) {
        print("refused " + route + ": " + field + " missing");
        return new Reply(400, message(field + " missing"));
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject(); // anything else throws -> 400
    }

    private static boolean isNull(JsonElement e) { return e == null || e.isJsonNull(); }

    /** Field as text; "" when absent or null. Numbers are normalised so 501 and 501.0 match. */
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (isNull(e)) return "";
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return e.getAsBigDecimal().stripTrailingZeros().toPlainString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Value for printing; "null" when absent or null. */
    private static String valueOf(JsonElement e) {
        if (isNull(e)) return "null";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Reply ok(String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.add(key, value);
        return new Reply(200, r);
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        if (message != null) r.addProperty("message", message);
        return r;
    }

    private static JsonObject message(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("message", text);
        return r;
    }
}
