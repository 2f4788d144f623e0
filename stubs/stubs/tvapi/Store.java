// Local TV API server (stand-in for the app's backend): the data read from stubs/data/*.json and the state kept while it runs.
package stubs.tvapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Store {

    static final class Device { String id, serial, name, model, type; long lastSeen; }

    static final class Member { String id, name, icon; boolean kids; }

    static final class User {
        String id, login, password, msisdn, name, type, country, lang, brand, resellerId, pin;
        int trialDays, maxDevices, maxMembers;
        List<String> products = new ArrayList<>();
        List<String> favourites = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<Member> members = new ArrayList<>();
        JsonObject settings = new JsonObject();
        // state kept while the server runs
        transient long trialStart;
        transient Set<String> bookmarks, readMessages;
        transient Map<String, JsonObject> reminders, recordings, markers, receipts;
        transient Map<String, Boolean> consents;
        transient Map<String, String> pushTokens;
    }

    static final class Session {
        String token, userId, deviceId, memberId, refreshToken;
        long expiresAt;
        boolean loggedOut;
    }

    /** A playback started by a media URL: its token is in the media, heartbeat and licence URLs. */
    static final class Play {
        String token, userId, assetId, kind, action = "INIT";
        long startedAt, lastBeat;
    }

    final Path dir;
    final JsonObject site, assetsDoc, channelsDoc, translations, usersDoc;
    final Map<String, JsonObject> assets = new LinkedHashMap<>();
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> ssoTokens = new ConcurrentHashMap<>();      // sso token -> user id
    final Map<String, String> sapiSecrets = new ConcurrentHashMap<>();    // "oro…" secret -> user id
    final Map<String, JsonObject> pairings = new ConcurrentHashMap<>();   // reverse pairing token -> state
    final Map<String, JsonObject> codes = new ConcurrentHashMap<>();      // SAPI pairing code -> state
    final Map<String, String> otps = new ConcurrentHashMap<>();           // msisdn -> SMS code
    final Map<String, Play> plays = new ConcurrentHashMap<>();
    final Map<String, List<Long>> attempts = new ConcurrentHashMap<>();   // key -> times of recent attempts
    final Set<String> provisionData = ConcurrentHashMap.newKeySet();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, Integer> adEvents = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    final long startedAt = System.currentTimeMillis();

    Store(Path dir) throws IOException {
        this.dir = dir;
        site = read(dir, "site.json");
        assetsDoc = read(dir, "assets.json");
        channelsDoc = read(dir, "channels.json");
        translations = read(dir, "translations.json");
        usersDoc = read(dir, "users.json");
        for (JsonElement a : assetsDoc.getAsJsonArray("assets")) assets.put(id(a), a.getAsJsonObject());
        for (JsonElement c : channelsDoc.getAsJsonArray("channels")) {
            c.getAsJsonObject().addProperty("type", "CHANNEL");
            channels.put(id(c), c.getAsJsonObject());
        }
        for (JsonElement u : usersDoc.getAsJsonArray("users")) addUser(new Gson().fromJson(u, User.class));
    }

    /** Finds the data folder: the given one, stubs/data or ../stubs/data from the working directory. */
    static Path dataDir(String given) {
        for (String p : new String[] {given, "stubs/data", "../stubs/data"}) {
            if (p != null && Files.isRegularFile(Path.of(p, "site.json"))) return Path.of(p);
        }
        throw new IllegalStateException("stubs/data not found from " + Path.of("").toAbsolutePath());
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        try (InputStream in = Files.newInputStream(dir.resolve(name))) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String id(JsonElement e) { return e.getAsJsonObject().get("id").getAsString(); }

    User addUser(User u) {
        u.trialStart = System.currentTimeMillis();
        u.bookmarks = new LinkedHashSet<>();
        u.readMessages = new LinkedHashSet<>();
        u.reminders = new LinkedHashMap<>();
        u.recordings = new LinkedHashMap<>();
        u.markers = new LinkedHashMap<>();
        u.receipts = new LinkedHashMap<>();
        u.consents = new LinkedHashMap<>();
        u.pushTokens = new LinkedHashMap<>();
        if (u.pin == null) u.pin = "";
        users.put(u.id, u);
        return u;
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (login != null && (login.equalsIgnoreCase(u.login) || login.equals(u.msisdn))) return u;
        }
        return null;
    }

    String newToken(String prefix) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return prefix + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** A new member id: the client reads member ids as numbers. */
    synchronized String memberId() {
        return String.valueOf(users.values().stream().flatMap(u -> u.members.stream()).mapToLong(m -> Long.parseLong(m.id)).max().orElse(0) + 1);
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    /** Counts an attempt under key and tells whether more than max happened within the window. */
    synchronized boolean tooMany(String key, int max, long windowMillis) {
        long now = System.currentTimeMillis();
        List<Long> list = attempts.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(t -> t < now - windowMillis);
        list.add(now);
        return list.size() > max;
    }

    int config(String name) { return usersDoc.get(name).getAsInt(); }

    // ---- translations ----

    String lang(String wanted) {
        return wanted != null && translations.has(wanted.toLowerCase(Locale.ROOT)) ? wanted.toLowerCase(Locale.ROOT) : "en";
    }

    String t(String lang, String key, Object... params) {
        JsonElement e = translations.getAsJsonObject(lang(lang)).get(key);
        return e == null ? key : String.format(e.getAsString(), params);
    }

    // ---- entitlements ----

    boolean trialOver(User u) {
        return "trial".equals(u.type) && System.currentTimeMillis() > trialEnd(u);
    }

    long trialEnd(User u) { return u.trialStart + u.trialDays * 86_400_000L; }

    /** The products the user may play now: none once a trial has ended. */
    List<String> products(User u) { return trialOver(u) ? List.of() : u.products; }

    boolean entitled(User u, JsonObject asset) {
        if (asset == null) return false;
        for (JsonElement d : asset.getAsJsonArray("deals")) {
            JsonObject deal = d.getAsJsonObject();
            String type = deal.get("type").getAsString();
            if ("FREE".equals(type)) return true;
            if ("SVOD".equals(type)) {
                for (JsonElement p : deal.getAsJsonArray("products")) if (products(u).contains(p.getAsString())) return true;
            }
        }
        return false;
    }

    // ---- catalogue ----

    JsonObject asset(String id) { return assets.get(id); }

    List<JsonObject> episodes(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject series = assets.get(seriesId);
        if (series == null || !series.has("seasons")) return list;
        for (JsonElement s : series.getAsJsonArray("seasons")) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes")) list.add(assets.get(e.getAsString()));
        }
        return list;
    }

    static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        if (o != null && o.has(name)) for (JsonElement e : o.getAsJsonArray(name)) list.add(e.getAsString());
        return list;
    }

    // ---- EPG: programmes computed from each channel's daily schedule ----

    /** Programmes of a channel overlapping [from, to), in start order. Ids are "channel-startEpochSeconds". */
    List<JsonObject> programmes(String channelId, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject ch = channels.get(channelId);
        if (ch == null) return out;
        LocalDate day = Instant.ofEpochMilli(from).atOffset(ZoneOffset.UTC).toLocalDate().minusDays(1);
        LocalDate last = Instant.ofEpochMilli(to).atOffset(ZoneOffset.UTC).toLocalDate();
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            for (JsonElement e : ch.getAsJsonArray("schedule")) {
                JsonObject slot = e.getAsJsonObject();
                long start = day.atTime(LocalTime.parse(slot.get("start").getAsString())).toInstant(ZoneOffset.UTC).toEpochMilli();
                long end = start + slot.get("minutes").getAsLong() * 60_000L;
                if (end > from && start < to) out.add(programme(ch, slot, start, end));
            }
        }
        out.sort(Comparator.comparingLong(p -> p.get("startMillis").getAsLong()));
        return out;
    }

    /** The programme with the given id, or null when the channel has no slot starting then. */
    JsonObject programme(String id) {
        int dash = id.lastIndexOf('-');
        if (dash < 0) return null;
        try {
            long start = Long.parseLong(id.substring(dash + 1)) * 1000L;
            for (JsonObject p : programmes(id.substring(0, dash), start, start + 1)) {
                if (p.get("id").getAsString().equals(id)) return p;
            }
        } catch (NumberFormatException notAProgramme) {
            return null;
        }
        return null;
    }

    private JsonObject programme(JsonObject ch, JsonObject slot, long start, long end) {
        JsonObject p = new JsonObject();
        p.addProperty("id", ch.get("id").getAsString() + "-" + start / 1000);
        p.addProperty("type", "EPG");
        p.addProperty("title", slot.get("title").getAsString());
        p.addProperty("desc", slot.get("title").getAsString() + " on " + ch.get("title").getAsString());
        p.addProperty("channelId", ch.get("id").getAsString());
        p.addProperty("channelTitle", ch.get("title").getAsString());
        p.addProperty("startMillis", start);
        p.addProperty("endMillis", end);
        p.add("genres", slot.get("genres"));
        if (slot.has("seriesId")) p.add("seriesId", slot.get("seriesId"));
        p.add("deals", ch.get("deals"));
        return p;
    }

    /** The current programme of a channel. */
    JsonObject now(String channelId) {
        long t = System.currentTimeMillis();
        List<JsonObject> list = programmes(channelId, t, t + 1);
        return list.isEmpty() ? null : list.get(0);
    }

    JsonObject next(String channelId) {
        JsonObject now = now(channelId);
        if (now == null) return null;
        long end = now.get("endMillis").getAsLong();
        List<JsonObject> list = programmes(channelId, end, end + 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Any playable item by id: catalogue asset, channel, programme or the user's recording. */
    JsonObject anything(User u, String id) {
        if (assets.containsKey(id)) return assets.get(id);
        if (channels.containsKey(id)) return channels.get(id);
        if (u != null && u.recordings.containsKey(id)) return u.recordings.get(id);
        return programme(id);
    }

    static String iso(long millis) { return Instant.ofEpochMilli(millis).toString(); }

    static long time(String value, long fallback) {
        if (value == null || value.isBlank()) return fallback;
        try {
            return Long.parseLong(value) < 100_000_000_000L ? Long.parseLong(value) * 1000L : Long.parseLong(value);
        } catch (NumberFormatException notANumber) {
            return Instant.parse(value).toEpochMilli();
        }
    }

    static JsonArray array(Collection<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }
}
