// Stands in for the vehicle-tracking server the app is a client of (not served here). It answers the
// app's JSON-over-HTTP protocol (POST /api/<svc>, form fields "sid" and "params") by computing from
// stubs/server/data.json: users and sessions, units with their messages, groups, resources (geofences,
// templates), sensors, reports, history events, notifications, push registrations, user messages.
// Errors are {"error": code}: 1 invalid session, 4 invalid input, 7 access denied, 8 wrong login, 1003 not found.
package com.jalberix.wialon.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

public final class StubServer {
    static final int INVALID_SESSION = 1, INVALID_INPUT = 4, ACCESS_DENIED = 7, WRONG_LOGIN = 8, NOT_FOUND = 1003;
    static final long BASE = 1, IMAGE = 4, CUSTOM_FIELDS = 8, ADMIN_FIELDS = 16, CONNECTION = 32, LAST_MESSAGE = 64,
            RESTRICTED = 512, COUNTERS = 1024, PROFILE = 4096;
    static final double UNKNOWN = -348201.3876;

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code) { super("error " + code, null, false, false); this.code = code; }
    }

    record Msg(long t, double lat, double lon, int speed, int course, int alt, int sats, JsonObject params) {}

    record Seg(boolean trip, Msg start, long end, double km, int maxSpeed) {}

    static final class Session {
        final JsonObject user;
        final Map<Long, Long> flags = new HashMap<>();
        final Set<Long> dirty = new LinkedHashSet<>();
        Path report;
        long reportReadyAt;
        Session(JsonObject user) { this.user = user; }
    }

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    private final long loaded = now();
    private final TimeZone tz;
    private final Map<Long, JsonObject> units = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), resources = new LinkedHashMap<>();
    private final Map<Long, List<Msg>> messages = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, JsonObject> pushes = new HashMap<>();
    private final Set<String> denied = new HashSet<>();

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        tz = TimeZone.getTimeZone(data.get("timeZone").getAsString());
        for (JsonElement e : data.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject();
            units.put(id(u), u);
            List<Msg> ms = new ArrayList<>();
            for (JsonElement m : u.getAsJsonArray("messages")) {
                JsonArray a = m.getAsJsonArray();
                ms.add(new Msg(at(a.get(0).getAsDouble()), a.get(1).getAsDouble(), a.get(2).getAsDouble(), a.get(3).getAsInt(),
                        a.get(4).getAsInt(), a.get(5).getAsInt(), a.get(6).getAsInt(), a.get(7).getAsJsonObject()));
            }
            ms.sort(Comparator.comparingLong(Msg::t));
            messages.put(id(u), ms);
        }
        for (JsonElement e : data.getAsJsonArray("groups")) groups.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("resources")) resources.put(id(e.getAsJsonObject()), e.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/icons/", this::icon);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        InputStream res = Objects.requireNonNull(StubServer.class.getResourceAsStream("/data.json"), "data.json not found");
        try (Reader r = new InputStreamReader(res, StandardCharsets.UTF_8)) {
            return new StubServer(port, JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** Appends a message to a unit now (its last one's params, [params] set over them); tracking sessions see it in their next poll. */
    public synchronized void addMessage(long unitId, double lat, double lon, int speed, Map<String, Number> params) {
        List<Msg> ms = messages.get(unitId);
        Msg last = ms.get(ms.size() - 1);
        JsonObject ps = last.params().deepCopy();
        params.forEach(ps::addProperty);
        ms.add(new Msg(now(), lat, lon, speed, last.course(), last.alt(), last.sats(), ps));
        for (Session s : sessions.values()) if (s.flags.containsKey(unitId)) s.dirty.add(unitId);
    }

    /** Answers [svc] with access denied from now on, as for a user who lost that right. */
    public synchronized void deny(String svc) { denied.add(svc); }

    /** Forgets every session, as a restarted server does. */
    public synchronized void dropSessions() { sessions.clear(); }

    /** The notifications created in a resource (copies). */
    public synchronized List<JsonObject> notifications(long resourceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : resources.get(resourceId).getAsJsonArray("notifications")) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    // ---- HTTP ----

    private synchronized void api(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        Object result;
        try {
            result = call(form.getOrDefault("sid", ""), ex.getRequestURI().getPath().substring(5), JsonParser.parseString(form.getOrDefault("params", "{}")));
        } catch (ApiError e) {
            result = error(e.code);
        } catch (RuntimeException e) {
            result = error(INVALID_INPUT);
        }
        if (result instanceof Path file) {
            ex.getResponseHeaders().add("X-File-Name", file.getFileName().toString());
            send(ex, "text/html; charset=utf-8", Files.readAllBytes(file));
        } else send(ex, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // Every icon path gets a solid 32×32 PNG coloured from the path's hash, where a real
        // tracking server returns the item's stored image. The same path always gives the same
        // colour.
        int color = 0x404040 | (ex.getRequestURI().getPath().hashCode() & 0x7F7F7F);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // ---- services ----

    private Object call(String sid, String svc, JsonElement params) {
        JsonObject p = params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        if (svc.equals("session/token")) {
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "name").equals(str(p, "user")) && str(u, "password").equals(str(p, "password"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, u);
                    return obj("token", token);
                }
            }
            throw new ApiError(WRONG_LOGIN);
        }
        if (svc.equals("session/open")) {
            JsonObject u = tokens.get(str(p, "token"));
            if (u == null) throw new ApiError(WRONG_LOGIN);
            String newSid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(newSid, new Session(u));
            return obj("sid", newSid, "user", obj("id", id(u), "name", str(u, "name")), "serverTime", now(),
                    "timeZone", tz.getID(), "menu", u.get("menu"), "resourceId", u.get("resourceId"), "measureSystem", u.get("measureSystem"), "accountExpiration", accountExpiration(u),
                    "localExpiration", localExpiration(), "version", data.get("version"));
        }
        Session s = sessions.get(sid);
        if (s == null) throw new ApiError(INVALID_SESSION);
        if (denied.contains(svc)) throw new ApiError(ACCESS_DENIED);
        long userId = id(s.user);
        switch (svc) {
            case "batch": {
                JsonArray out = new JsonArray();
                for (JsonElement e : params.getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    try {
                        out.add((JsonElement) call(sid, str(c, "svc"), c.has("params") ? c.get("params") : new JsonObject()));
                    } catch (ApiError err) {
                        out.add(error(err.code));
                    }
                }
                return out;
            }
            case "session/time": return obj("serverTime", now(), "timeZone", tz.getID());
            case "session/types": return obj("items", List.of(data.get("typeLibrary")));
            case "account/expiration":
                return obj("accountExpiration", accountExpiration(s.user), "localExpiration", localExpiration(), "serverTime", now());
            case "items/search": return search(s, p);
            case "units/state": {
                JsonObject out = new JsonObject();
                for (JsonElement e : p.getAsJsonArray("ids")) {
                    unit(s, e.getAsLong());
                    List<Msg> ms = past(e.getAsLong());
                    JsonArray a = new JsonArray();
                    for (int i = ms.size() - 1; i >= Math.max(0, ms.size() - 10); i--) a.add(msgJson(ms.get(i)));
                    out.add(e.getAsString(), a);
                }
                return out;
            }
            case "units/sensors": return sensors(unit(s, lng(p, "id")));
            case "hw/types": {
                JsonArray out = new JsonArray();
                JsonObject hw = data.getAsJsonObject("hardware");
                for (JsonElement e : p.getAsJsonArray("ids"))
                    if (hw.has(e.getAsString())) out.add(obj("id", e.getAsLong(), "name", hw.get(e.getAsString())));
                return out;
            }
            case "items/flags": updateFlags(s, p.getAsJsonArray("spec")); return new JsonObject();
            case "events/poll": {
                JsonArray events = new JsonArray();
                for (long id : s.dirty)
                    if (s.flags.containsKey(id)) events.add(obj("item", itemJson(item(id), s.flags.get(id))));
                s.dirty.clear();
                return obj("time", now(), "events", events);
            }
            case "history/day": return history(unit(s, lng(p, "unitId")), lng(p, "from"), lng(p, "to"));
            case "reports/templates": {
                JsonArray out = new JsonArray();
                for (JsonObject r : resources.values())
                    for (JsonElement e : r.getAsJsonArray("templates")) {
                        JsonObject t = e.getAsJsonObject();
                        out.add(obj("id", id(t), "resourceId", id(r), "name", str(t, "name"), "itemType", str(t, "itemType"),
                                "params", obj("bind", t.get("bind"), "bindGr", t.get("bindGr")).toString()));
                    }
                return out;
            }
            case "reports/exec": return execReport(s, p);
            case "reports/status": return obj("ready", s.report != null && System.currentTimeMillis() >= s.reportReadyAt);
            case "reports/result":
                if (s.report == null || System.currentTimeMillis() < s.reportReadyAt) throw new ApiError(NOT_FOUND);
                return s.report;
            case "geofences/list": return geofences();
            case "geofences/get": {
                JsonObject z = zone(p);
                JsonArray pts = new JsonArray();
                if (p.has("points") && p.get("points").getAsBoolean())
                    for (JsonElement e : z.getAsJsonArray("points")) pts.add(obj("lat", e.getAsJsonArray().get(0), "lon", e.getAsJsonArray().get(1)));
                return obj("id", id(z), "resourceId", lng(p, "resourceId"), "name", str(z, "name"), "description", z.get("description"),
                        "type", z.get("type"), "width", z.get("radius"), "color", z.get("color"), "points", pts);
            }
            case "geofences/create":
            case "geofences/update": {
                JsonObject r = resources.get(lng(p, "resourceId"));
                if (r == null) throw new ApiError(NOT_FOUND);
                int type = p.has("type") ? p.get("type").getAsInt() : 0;
                if (str(p, "name").isBlank() || type < 1 || type > 3 || p.getAsJsonArray("points").isEmpty()) throw new ApiError(INVALID_INPUT);
                JsonArray pts = new JsonArray();
                for (JsonElement e : p.getAsJsonArray("points")) pts.add(gson.toJsonTree(List.of(dbl(e.getAsJsonObject(), "lat"), dbl(e.getAsJsonObject(), "lon"))));
                JsonObject z;
                if (svc.endsWith("update")) z = zone(p);
                else {
                    long max = 0;
                    for (JsonElement e : r.getAsJsonArray("geofences")) max = Math.max(max, id(e.getAsJsonObject()));
                    z = obj("id", max + 1);
                    r.getAsJsonArray("geofences").add(z);
                }
                for (String k : List.of("name", "description", "type", "color")) if (p.has(k)) z.add(k, p.get(k));
                z.remove("radius");
                if (p.has("width") && type != 2) z.add("radius", p.get("width"));
                z.add("points", pts);
                return obj("id", id(r), "zl", obj(z.get("id").getAsString(), zoneJson(z)));
            }
            case "geofences/delete": {
                JsonObject z = zone(p);
                JsonObject r = resources.get(lng(p, "resourceId"));
                r.getAsJsonArray("geofences").remove(z);
                for (JsonElement g : r.getAsJsonArray("geofenceGroups")) g.getAsJsonObject().getAsJsonArray("zones").remove(z.get("id"));
                return new JsonObject();
            }
            case "notifications/unread": {
                int n = 0;
                for (JsonElement e : data.getAsJsonArray("notifications")) {
                    JsonObject o = e.getAsJsonObject();
                    if (lng(o, "userId") == userId && !o.get("read").getAsBoolean()) n++;
                }
                return obj("count", n);
            }
            case "notifications/create": {
                JsonObject r = resources.get(lng(p, "resourceId"));
                if (r == null) throw new ApiError(NOT_FOUND);
                if (str(p, "name").isBlank()) throw new ApiError(INVALID_INPUT);
                for (JsonElement e : p.getAsJsonArray("unitIds")) unit(s, e.getAsLong());
                JsonArray list = r.getAsJsonArray("notifications");
                long id = list.size() + 1;
                JsonObject n = p.deepCopy();
                n.addProperty("id", id);
                list.add(n);
                for (Session other : sessions.values()) if (other.flags.containsKey(id(r))) other.dirty.add(id(r));
                return obj("id", id);
            }
            case "push/get": return obj("registration", pushes.getOrDefault(userId, null));
            case "push/register":
            case "push/update":
                if (str(p, "token").isBlank()) throw new ApiError(INVALID_INPUT);
                if (svc.equals("push/update") && !pushes.containsKey(userId)) throw new ApiError(NOT_FOUND);
                pushes.put(userId, p);
                return new JsonObject();
            case "messages/list": {
                JsonArray out = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("userMessages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (lng(m, "userId") == userId)
                        out.add(obj("id", id(m), "time", at(m.get("h").getAsDouble()), "subject", str(m, "subject"),
                                "text", str(m, "text"), "read", m.get("read")));
                }
                return obj("items", out);
            }
            case "messages/read":
                for (JsonElement e : data.getAsJsonArray("userMessages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (lng(m, "userId") == userId && id(m) == lng(p, "id")) {
                        m.addProperty("read", true);
                        return new JsonObject();
                    }
                }
                throw new ApiError(NOT_FOUND);
            default: throw new ApiError(INVALID_INPUT);
        }
    }

    private JsonObject search(Session s, JsonObject p) {
        Map<Long, JsonObject> src = source(str(p, "type"));
        long flags = p.has("flags") ? lng(p, "flags") : BASE;
        Set<Long> ids = null;
        if (p.has("ids")) {
            ids = new HashSet<>();
            for (JsonElement e : p.getAsJsonArray("ids")) ids.add(e.getAsLong());
        }
        JsonArray items = new JsonArray();
        for (JsonObject it : src.values())
            if ((ids == null || ids.contains(id(it))) && visible(s, id(it))) items.add(itemJson(it, flags));
        if (ids != null && items.isEmpty()) throw new ApiError(ids.stream().anyMatch(src::containsKey) ? ACCESS_DENIED : NOT_FOUND);
        return obj("items", items);
    }

    private Map<Long, JsonObject> source(String type) {
        switch (type) {
            case "avl_unit": return units;
            case "avl_unit_group": return groups;
            case "avl_resource": return resources;
            default: throw new ApiError(INVALID_INPUT);
        }
    }

    private boolean visible(Session s, long id) {
        JsonElement access = units.containsKey(id) ? s.user.get("units") : groups.containsKey(id) ? s.user.get("groups") : null;
        if (access == null || access.isJsonPrimitive()) return true;
        for (JsonElement e : access.getAsJsonArray()) if (e.getAsLong() == id) return true;
        return false;
    }

    private JsonObject item(long id) {
        JsonObject o = units.containsKey(id) ? units.get(id) : groups.containsKey(id) ? groups.get(id) : resources.get(id);
        if (o == null) throw new ApiError(NOT_FOUND);
        return o;
    }

    private JsonObject unit(Session s, long id) {
        JsonObject u = units.get(id);
        if (u == null) throw new ApiError(NOT_FOUND);
        if (!visible(s, id)) throw new ApiError(ACCESS_DENIED);
        return u;
    }

    /** The item's properties chosen by the data flags. */
    private JsonObject itemJson(JsonObject it, long flags) {
        JsonObject o = new JsonObject();
        long id = id(it);
        boolean unit = units.containsKey(id);
        if ((flags & BASE) != 0) {
            o.addProperty("id", id);
            o.add("name", it.get("name"));
            o.addProperty("type", unit ? "avl_unit" : groups.containsKey(id) ? "avl_unit_group" : "avl_resource");
            if (it.has("unitIds")) o.add("unitIds", it.get("unitIds"));
        }
        if ((flags & IMAGE) != 0 && it.has("icon")) o.add("icon", it.get("icon"));
        if (!unit) return o;
        if ((flags & CUSTOM_FIELDS) != 0) o.add("customFields", it.get("customFields"));
        if ((flags & ADMIN_FIELDS) != 0) o.add("adminFields", it.get("adminFields"));
        if ((flags & PROFILE) != 0) o.add("profile", it.get("profile"));
        if ((flags & RESTRICTED) != 0)
            for (String k : List.of("hardware", "uid", "phone", "phone2", "trailers", "drivers")) if (it.has(k)) o.add(k, it.get(k));
        List<Msg> ms = past(id);
        Msg last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
        if ((flags & COUNTERS) != 0) {
            JsonObject c = it.getAsJsonObject("counters");
            double hours = 0;
            for (int i = 1; i < ms.size(); i++)
                if (param(ms.get(i - 1), "in1") > 0) hours += (ms.get(i).t() - ms.get(i - 1).t()) / 3600.0;
            o.add("counters", obj("mileage", round(c.get("mileage").getAsDouble() + km(ms, 0, ms.size() - 1)),
                    "engineHours", round(c.get("engineHours").getAsDouble() + hours), "gprs", c.get("gprs")));
        }
        if ((flags & CONNECTION) != 0) o.addProperty("online", last != null && now() - last.t() < 600);
        if ((flags & LAST_MESSAGE) != 0 && last != null) o.add("lastMessage", msgJson(last));
        return o;
    }

    private void updateFlags(Session s, JsonArray spec) {
        for (JsonElement e : spec) {
            JsonObject o = e.getAsJsonObject();
            int mode = o.get("mode").getAsInt();
            long f = lng(o, "flags");
            List<Long> ids = new ArrayList<>();
            if ("type".equals(str(o, "type"))) {
                int max = o.has("max_items") ? o.get("max_items").getAsInt() : -1;
                for (long id : source(str(o, "data")).keySet()) if (visible(s, id) && (max < 0 || ids.size() < max)) ids.add(id);
            } else for (JsonElement id : o.getAsJsonArray("data")) if (visible(s, id.getAsLong())) ids.add(id.getAsLong());
            for (long id : ids) {
                item(id);
                long old = s.flags.getOrDefault(id, 0L);
                long now = mode == 0 ? f : mode == 1 ? old | f : old & ~f;
                if (now == 0) s.flags.remove(id); else s.flags.put(id, now);
                if ((now & ~old) != 0) s.dirty.add(id);
            }
        }
    }

    /** Sensor values from the newest message holding each sensor's parameter, value = k * param + b. */
    private JsonObject sensors(JsonObject u) {
        JsonObject out = obj("ignition", new JsonObject(), "sensors", new JsonObject(), "lls", new JsonObject());
        List<Msg> ms = past(id(u));
        for (JsonElement e : u.getAsJsonArray("sensors")) {
            JsonObject sensor = e.getAsJsonObject();
            String param = str(sensor, "param");
            Msg m = null;
            for (int i = ms.size() - 1; i >= 0 && m == null; i--) if (ms.get(i).params().has(param)) m = ms.get(i);
            JsonObject v = new JsonObject();
            boolean ignition = str(sensor, "group").equals("ignition");
            if (m == null) {
                v.addProperty("value", UNKNOWN);
                v.add("format", obj("value", "-"));
            } else {
                double x = param(m, param) * (sensor.has("k") ? sensor.get("k").getAsDouble() : 1)
                        + (sensor.has("b") ? sensor.get("b").getAsDouble() : 0);
                v.addProperty("value", x);
                if (ignition) v.addProperty("text_value", x > 0 ? "On" : "Off");
                else v.add("format", obj("value", num(x) + " " + str(sensor, "unit")));
            }
            out.getAsJsonObject(str(sensor, "group")).add(str(sensor, "name"), v);
        }
        return out;
    }

    /** Trips and parkings from the messages in [from, to], plus the unit's registered events there. */
    private JsonArray history(JsonObject u, long from, long to) {
        List<JsonObject> events = new ArrayList<>();
        List<Msg> ms = between(id(u), from, to);
        for (Seg seg : segments(ms, Math.min(to, now()))) {
            events.add(obj("type", seg.trip() ? "trip" : "parking", "name", seg.trip() ? "Trip" : "Parking",
                    "value", seg.trip() ? num(seg.km()) + " km, max " + seg.maxSpeed() + " km/h" : duration(seg.end() - seg.start().t()),
                    "from", seg.start().t(), "lat", seg.start().lat(), "lon", seg.start().lon()));
        }
        for (JsonElement e : u.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            long t = at(ev.get("h").getAsDouble());
            if (t < from || t > to || t > now()) continue;
            Msg near = messages.get(id(u)).stream().min(Comparator.comparingLong(m -> Math.abs(m.t() - t))).orElseThrow();
            events.add(obj("type", "registered", "triggerType", str(ev, "trigger"), "name", str(ev, "name"),
                    "value", str(ev, "text"), "from", t, "lat", near.lat(), "lon", near.lon()));
        }
        events.sort(Comparator.comparingLong(o -> lng(o, "from")));
        JsonArray out = new JsonArray();
        for (int i = 0; i < events.size(); i++) {
            events.get(i).addProperty("id", i + 1);
            out.add(events.get(i));
        }
        return out;
    }

    /** Runs of moving messages (trips, ending at the next stop) and of standing ones (parkings, ending at the next move). */
    private static List<Seg> segments(List<Msg> ms, long lastEnd) {
        List<Seg> out = new ArrayList<>();
        int i = 0;
        while (i < ms.size()) {
            boolean moving = ms.get(i).speed() > 0;
            int j = i;
            while (j + 1 < ms.size() && (ms.get(j + 1).speed() > 0) == moving) j++;
            int end = Math.min(j + 1, ms.size() - 1);
            int max = 0;
            for (int k = i; k <= end; k++) max = Math.max(max, ms.get(k).speed());
            out.add(new Seg(moving, ms.get(i), j + 1 < ms.size() ? ms.get(end).t() : moving ? ms.get(j).t() : lastEnd, km(ms, i, end), max));
            i = j + 1;
        }
        return out;
    }

    private JsonObject execReport(Session s, JsonObject p) {
        JsonObject r = resources.get(lng(p, "resourceId"));
        if (r == null) throw new ApiError(NOT_FOUND);
        JsonObject tpl = null;
        for (JsonElement e : r.getAsJsonArray("templates")) if (id(e.getAsJsonObject()) == lng(p, "templateId")) tpl = e.getAsJsonObject();
        if (tpl == null) throw new ApiError(NOT_FOUND);
        for (JsonElement e : s.user.getAsJsonArray("deniedTemplates")) if (e.getAsLong() == id(tpl)) throw new ApiError(ACCESS_DENIED);
        long from = lng(p, "from"), to = lng(p, "to");
        if (from > to) throw new ApiError(INVALID_INPUT);
        long itemId = lng(p, "itemId");
        List<JsonObject> targets = new ArrayList<>();
        String itemName;
        JsonObject box = null;
        if (str(tpl, "itemType").equals("avl_unit")) {
            targets.add(unit(s, itemId));
            itemName = str(targets.get(0), "name");
        } else if (str(tpl, "itemType").equals("avl_unit_group")) {
            JsonObject g = groups.get(itemId);
            if (g == null) throw new ApiError(NOT_FOUND);
            if (!visible(s, itemId)) throw new ApiError(ACCESS_DENIED);
            for (JsonElement e : g.getAsJsonArray("unitIds")) if (visible(s, e.getAsLong())) targets.add(units.get(e.getAsLong()));
            itemName = str(g, "name");
        } else if (str(tpl, "itemType").equals("avl_geozone")) {
            // the visible units' messages inside the geofence's bounding box
            box = zoneJson(zone(obj("resourceId", id(r), "id", itemId)));
            for (JsonObject u : units.values()) if (visible(s, id(u))) targets.add(u);
            itemName = str(box, "name");
        } else throw new ApiError(INVALID_INPUT);
        final JsonObject zone = box;
        boolean trips = str(tpl, "table").equals("trips");
        StringBuilder rows = new StringBuilder(trips ? "<tr><th>Unit</th><th>Start</th><th>End</th><th>Distance, km</th><th>Max speed, km/h</th></tr>"
                : "<tr><th>Unit</th><th>Messages</th><th>Distance, km</th><th>Max speed, km/h</th></tr>");
        int n = 0;
        for (JsonObject u : targets) {
            List<Msg> ms = between(id(u), from, to);
            if (zone != null) ms = ms.stream().filter(m -> m.lat() >= dbl(zone, "minY") && m.lat() <= dbl(zone, "maxY")
                    && m.lon() >= dbl(zone, "minX") && m.lon() <= dbl(zone, "maxX")).toList();
            if (trips) {
                for (Seg seg : segments(ms, to))
                    if (seg.trip()) {
                        n++;
                        rows.append(row(str(u, "name"), time(seg.start().t()), time(seg.end()), num(seg.km()), seg.maxSpeed()));
                    }
            } else if (!ms.isEmpty()) {
                n++;
                rows.append(row(str(u, "name"), ms.size(), num(km(ms, 0, ms.size() - 1)), ms.stream().mapToInt(Msg::speed).max().orElse(0)));
            }
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + str(tpl, "name") + "</title></head><body><h1>" + str(tpl, "name")
                + "</h1><p>" + itemName + ": " + time(from) + " - " + time(to) + " (" + str(p, "orientation") + ")</p><table border=\"1\">"
                + rows + "</table></body></html>";
        try {
            Path dir = Files.createTempDirectory("stub-report");
            s.report = Files.writeString(dir.resolve("report_" + id(tpl) + "_" + itemId + ".html"), html);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The report counts as ready after a fixed 200 ms of wall-clock time, whatever its size,
        // where a real server's readiness depends on building the report. reports/status and
        // reports/result both test against this time.
        s.reportReadyAt = System.currentTimeMillis() + 200;
        return obj("rows", n);
    }

    private JsonObject geofences() {
        JsonArray items = new JsonArray();
        for (JsonObject r : resources.values()) {
            JsonObject zl = new JsonObject(), zg = new JsonObject();
            for (JsonElement e : r.getAsJsonArray("geofences")) zl.add(e.getAsJsonObject().get("id").getAsString(), zoneJson(e.getAsJsonObject()));
            for (JsonElement e : r.getAsJsonArray("geofenceGroups")) zg.add(e.getAsJsonObject().get("id").getAsString(), e);
            items.add(obj("id", id(r), "name", str(r, "name"), "zl", zl, "zg", zg));
        }
        return obj("items", items);
    }

    private JsonObject zone(JsonObject p) {
        JsonObject r = resources.get(lng(p, "resourceId"));
        if (r != null) for (JsonElement e : r.getAsJsonArray("geofences")) if (id(e.getAsJsonObject()) == lng(p, "id")) return e.getAsJsonObject();
        throw new ApiError(NOT_FOUND);
    }

    /** A geofence with its bounding box and centre (a circle's radius widens the box). */
    private JsonObject zoneJson(JsonObject z) {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (JsonElement pt : z.getAsJsonArray("points")) {
            double lat = pt.getAsJsonArray().get(0).getAsDouble(), lon = pt.getAsJsonArray().get(1).getAsDouble();
            minLat = Math.min(minLat, lat); maxLat = Math.max(maxLat, lat);
            minLon = Math.min(minLon, lon); maxLon = Math.max(maxLon, lon);
        }
        if (z.has("radius")) {
            double dLat = z.get("radius").getAsDouble() / 111320, dLon = dLat / Math.cos(Math.toRadians(minLat));
            minLat -= dLat; maxLat += dLat; minLon -= dLon; maxLon += dLon;
        }
        return obj("id", id(z), "name", str(z, "name"), "description", z.get("description"), "type", z.get("type"),
                "minX", minLon, "minY", minLat, "maxX", maxLon, "maxY", maxLat, "centerX", (minLon + maxLon) / 2, "centerY", (minLat + maxLat) / 2);
    }

    // ---- helpers ----

    private static long now() { return System.currentTimeMillis() / 1000; }

    /** Absolute time of an offset in hours from the server's start. */
    private long at(double hours) { return loaded + Math.round(hours * 3600); }

    private Long accountExpiration(JsonObject user) {
        return user.has("accountExpiresInDays") ? at(24 * user.get("accountExpiresInDays").getAsDouble()) : null;
    }

    private Long localExpiration() {
        return data.has("localExpiresInDays") ? at(24 * data.get("localExpiresInDays").getAsDouble()) : null;
    }

    private List<Msg> past(long unitId) { return between(unitId, 0, now()); }

    private List<Msg> between(long unitId, long from, long to) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages.get(unitId)) if (m.t() >= from && m.t() <= Math.min(to, now())) out.add(m);
        return out;
    }

    private static double param(Msg m, String name) {
        JsonElement v = m.params().get(name);
        return v == null ? 0 : v.getAsDouble();
    }

    private JsonObject msgJson(Msg m) {
        return obj("t", m.t(), "lat", m.lat(), "lon", m.lon(), "speed", m.speed(), "course", m.course(), "alt", m.alt(),
                "sats", m.sats(), "params", m.params());
    }

    /** Distance in km along messages i..j. */
    private static double km(List<Msg> ms, int i, int j) {
        double sum = 0;
        for (int k = i + 1; k <= j; k++) {
            Msg a = ms.get(k - 1), b = ms.get(k);
            double dLat = Math.toRadians(b.lat() - a.lat()), dLon = Math.toRadians(b.lon() - a.lon());
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLon / 2), 2);
            sum += 2 * 6371 * Math.asin(Math.sqrt(h));
        }
        return sum;
    }

    private static double round(double v) { return Math.round(v * 10) / 10.0; }

    private static String num(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v); }

    private static String duration(long sec) { return sec / 3600 + " h " + sec % 3600 / 60 + " min"; }

    private String time(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(tz);
        return f.format(new Date(t * 1000));
    }

    private static String row(Object... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (Object c : cells) b.append("<td>").append(c).append("</td>");
        return b.append("</tr>").toString();
    }

    private static long id(JsonObject o) { return o.get("id").getAsLong(); }

    private static long lng(JsonObject o, String k) {
        if (!o.has(k) || o.get(k).isJsonNull()) throw new ApiError(INVALID_INPUT);
        return o.get(k).getAsLong();
    }

    private static double dbl(JsonObject o, String k) {
        if (!o.has(k) || o.get(k).isJsonNull()) throw new ApiError(INVALID_INPUT);
        return o.get(k).getAsDouble();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject error(int code) { return obj("error", code); }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : gson.toJsonTree(kv[i + 1]));
        return o;
    }
}
