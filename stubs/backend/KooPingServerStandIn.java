// Stand-in for the KooPing screen-management server: a small local HTTP server (127.0.0.1) for tests and the start command.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the endpoints of Api (in the d/m/c envelope) and OtherApi (bare body) from the state it
 * holds, loaded from a data folder (default stubs/backend/data), and serves the media files of
 * data/files under /files/. A bind code becomes bound only through {@link #bind(String)}, as a
 * person binds it in the management console.
 */
public class KooPingServerStandIn {

    public static final File DEFAULT_DATA = new File("stubs/backend/data");
    /** Envelope code for a token the server does not know (not bound, or unbound). */
    public static final long NOT_BOUND = 401;
    /** Envelope code for a bind code the server did not hand out to that device. */
    public static final long BAD_CODE = 1001;
    /** Envelope code for a task poll whose lastModifyTime is the current task's. */
    public static final long NOT_MODIFIED = 304;

    private final HttpServer server;
    private final File dataDir;
    /** state.json as loaded; tests may change it (e.g. the "heartbeat" answer) */
    public final JsonObject state;
    private int nextCode;
    /** bind code -> device id it was handed to (only the newest code of a device stays valid) */
    public final Map<String, String> codes = new LinkedHashMap<>();
    /** bind code -> token, once bound in the console */
    public final Map<String, String> boundCodes = new LinkedHashMap<>();
    /** token -> screen (deviceId, screenName) */
    public final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    /** 1 auto-play, 2 pan, 3 select (the app's default_mode values) */
    public volatile int screenMode;
    /** id of the task in data/tasks assigned to every bound screen, or null */
    private final String taskId;
    /** every request as "METHOD /path?query" (token header appended as " token=...") */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** the last device info body each token posted */
    public final Map<String, String> deviceInfo = Collections.synchronizedMap(new LinkedHashMap<>());

    public static KooPingServerStandIn start() throws IOException {
        return start(DEFAULT_DATA, 0);
    }

    public static KooPingServerStandIn start(File dataDir, int port) throws IOException {
        KooPingServerStandIn s = new KooPingServerStandIn(dataDir, port);
        s.server.start();
        return s;
    }

    private KooPingServerStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        state = read("state.json").getAsJsonObject();
        nextCode = state.get("firstCode").getAsInt();
        screenMode = state.get("screenMode").getAsInt();
        taskId = str(state, "task");
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("tokens").entrySet()) {
            tokens.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- the management console ----

    /** Binds a code handed out by getbindcode; returns the new token, or null for an unknown code. */
    public synchronized String bind(String code) {
        String deviceId = codes.get(code);
        if (deviceId == null) {
            return null;
        }
        String token = boundCodes.get(code);
        if (token == null) {
            token = "tk-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            JsonObject screen = new JsonObject();
            screen.addProperty("deviceId", deviceId);
            screen.addProperty("screenName", "Screen " + code);
            tokens.put(token, screen);
            boundCodes.put(code, token);
        }
        return token;
    }

    /** The newest code handed out, or null. */
    public synchronized String lastCode() {
        String last = null;
        for (String c : codes.keySet()) last = c;
        return last;
    }

    public synchronized int count(String pathPart) {
        int n = 0;
        synchronized (requests) {
            for (String r : requests) if (r.contains(pathPart)) n++;
        }
        return n;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String token = ex.getRequestHeaders().getFirst("KooPingToken");
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (token == null ? "" : " token=" + token));
            Map<String, String> q = params(query);
            if (path.startsWith("/files/")) {
                File f = new File(new File(dataDir, "files"), path.substring(7));
                if (!f.getCanonicalPath().startsWith(new File(dataDir, "files").getCanonicalPath()) || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if (path.startsWith("/api/")) {
                JsonElement pano = pano(path);
                if (pano == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    json(ex, pano);
                }
                return;
            }
            if (path.startsWith("/items/")) {
                JsonObject task = task(path.substring(7).replace(".json", ""));
                if (task == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    json(ex, task.get("item"));
                }
                return;
            }
            json(ex, api(ex, path, q, token));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject api(HttpExchange ex, String path, Map<String, String> q, String token)
            throws IOException {
        switch (path) {
            case "/digit/app/getbindcode": {
                JsonObject body = JsonParser.parseString(body(ex)).getAsJsonObject();
                String deviceId = null;
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) deviceId = e.getValue().getAsString();
                }
                if (deviceId == null || deviceId.isEmpty()) return envelope(400, "no device id", null);
                codes.values().remove(deviceId);
                String code = String.valueOf(nextCode++);
                codes.put(code, deviceId);
                JsonObject d = new JsonObject();
                d.addProperty("bindCode", code);
                return envelope(0, "ok", d);
            }
            case "/digit/app/getbindscreen": {
                String code = q.get("bindCode");
                if (code == null || codes.get(code) == null || !codes.get(code).equals(q.get("deviceId"))) {
                    return envelope(BAD_CODE, "bind code invalid", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("bindCode", code);
                String t = boundCodes.get(code);
                d.add("token", t != null && tokens.containsKey(t) ? new JsonPrimitive(t) : JsonNull.INSTANCE);
                return envelope(0, "ok", d);
            }
            default:
                break;
        }
        JsonObject screen = token == null ? null : tokens.get(token);
        if (screen == null) {
            return envelope(NOT_BOUND, "screen not bound", null);
        }
        switch (path) {
            case "/digit/api/screen/heartbeat":
                return envelope(0, "ok", sub(state.get("heartbeat")));
            case "/digit/api/screen_show_type/root_account_id": {
                JsonObject d = new JsonObject();
                d.addProperty("showType", screenMode);
                return envelope(0, "ok", d);
            }
            case "/digit/api/task/screenCurrentTask": {
                JsonObject task = taskId == null ? null : task(taskId);
                if (task == null) return envelope(0, "no task", null);
                if (task.get("lastModifyTime").getAsString().equals(q.get("lastModifyTime"))) {
                    return envelope(NOT_MODIFIED, "task not modified", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", task.get("id").getAsString());
                d.addProperty("itemUrl", baseUrl() + "items/" + task.get("id").getAsString() + ".json");
                d.addProperty("lastModifyTime", task.get("lastModifyTime").getAsString());
                return envelope(0, "ok", d);
            }
            case "/digit/api/screen/store_name_tenant_name": {
                JsonObject d = sub(state.get("owner")).getAsJsonObject();
                d.addProperty("screenName", screen.get("screenName").getAsString());
                return envelope(0, "ok", d);
            }
            case "/digit/api/folder/list/folder_file/app":
                return envelope(0, "ok", folders(q.get("pid"), q.get("name"), q.get("storeType")));
            case "/digit/api/screen/del/app":
                tokens.remove(token);
                return envelope(0, "ok", new JsonPrimitive(true));
            case "/digit/api/screenExt":
                deviceInfo.put(token, body(ex));
                return envelope(0, "ok", new JsonPrimitive("ok"));
            default:
                return envelope(404, "no such endpoint " + path, null);
        }
    }

    /** The folder entries of one store type: children of pid, or, with a name, every match of it. */
    private JsonElement folders(String pid, String name, String storeType) throws IOException {
        JsonArray folders = new JsonArray();
        JsonArray files = new JsonArray();
        for (JsonElement e : read("folders.json").getAsJsonArray()) {
            JsonObject o = sub(e).getAsJsonObject();
            if (storeType != null && !storeType.equals(o.get("storeType").getAsString())) continue;
            if (name != null && !name.isEmpty()) {
                if (!o.get("name").getAsString().contains(name)) continue;
            } else if (!(pid == null || pid.equals("0") ? "" : pid).equals(o.get("parent").getAsString())) {
                continue;
            }
            o.remove("parent");
            (o.get("isDir").getAsBoolean() ? folders : files).add(o);
        }
        JsonObject d = new JsonObject();
        d.add("folders", folders);
        d.add("files", files);
        return d;
    }

    /** OtherApi: /api/page/cloud/design/{id}/show (type 1), .../{id}/airoaming (3), /api/page/xiaoguotu/pano/{id} (other). */
    private JsonElement pano(String path) throws IOException {
        String id;
        String type;
        if (path.startsWith("/api/page/xiaoguotu/pano/")) {
            id = path.substring("/api/page/xiaoguotu/pano/".length());
            type = "0";
        } else if (path.startsWith("/api/page/cloud/design/") && path.endsWith("/show")) {
            id = path.substring(23, path.length() - 5);
            type = "1";
        } else if (path.startsWith("/api/page/cloud/design/") && path.endsWith("/airoaming")) {
            id = path.substring(23, path.length() - 10);
            type = "3";
        } else {
            return null;
        }
        File f = new File(new File(dataDir, "pano"), id + ".json");
        if (id.contains("/") || !f.isFile()) return null;
        JsonObject scenes = sub(read("pano/" + id + ".json")).getAsJsonObject();
        if (!type.equals(scenes.remove("panoType").getAsString())) return null;
        JsonObject body = new JsonObject();
        body.addProperty("data", scenes.toString());
        return body;
    }

    private JsonObject task(String id) throws IOException {
        if (id.contains("/") || !new File(new File(dataDir, "tasks"), id + ".json").isFile()) return null;
        return sub(read("tasks/" + id + ".json")).getAsJsonObject();
    }

    // ---- helpers ----

    private static JsonObject envelope(long c, String m, JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("d", d == null ? JsonNull.INSTANCE : d);
        o.addProperty("m", m);
        o.addProperty("c", c);
        return o;
    }

    /** Replaces {BASE} in every string of the data by this server's base URL. */
    private JsonElement sub(JsonElement e) {
        return JsonParser.parseString(e.toString().replace("{BASE}", baseUrl()));
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null) return m;
        for (String p : query.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
