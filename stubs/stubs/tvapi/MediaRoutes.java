// Local TV API server (stand-in for the app's backend): media URLs for media it serves itself (HLS playlists of empty
// MPEG-TS segments, PNG images), heartbeat, ClearKey licences, playback reports, mirror token, display ads, ping, config.
package stubs.tvapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import stubs.tvapi.TvApiServer.ApiError;
import stubs.tvapi.TvApiServer.Call;
import stubs.tvapi.TvApiServer.Reply;

final class MediaRoutes {

    private static final int SEGMENT = 6;
    private static final long BEAT_TIMEOUT = 120_000L;
    private final TvApiServer server;
    private final Store store;
    private final byte[] keySecret;

    MediaRoutes(TvApiServer server) {
        this.server = server;
        this.store = server.store;
        keySecret = store.newToken("").getBytes(StandardCharsets.UTF_8);
    }

    void register() {
        server.route("POST", "v1/assets/{id}/media", true, this::mediaUrl);
        server.route("GET", "media/{play}/index.m3u8", false, this::playlist);
        server.route("GET", "media/{play}/{segment}", false, this::segment);
        server.route("GET", "images/{id}/{kind}", false, this::image);
        server.route("GET", "v1/heartbeat", false, this::heartbeat);
        server.route("POST", "v1/heartbeat/seed", true, this::seed);
        server.route("POST", "v1/licence/{play}", false, this::licence);
        server.route("POST", "v1/playback/report", true, this::report);
        server.route("POST", "v1/mirror/token", true, this::mirrorToken);
        server.route("GET", "ads/display", false, this::ads);
        server.route("GET", "ads/track/{id}/{event}", false, this::track);
        server.route("GET", "v1/ping", false, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("time", System.currentTimeMillis() / 1000);
            return o;
        });
        server.route("GET", "v1/config", true, c -> store.site.getAsJsonObject("system"));
    }

    // ---- media URL ----

    private Object mediaUrl(Call c) {
        Store.User u = c.user;
        JsonObject a = store.anything(u, c.var("id"));
        if (a == null) throw new ApiError(404, "ASSET_UNKNOWN", "sg.ui.error.not_found", "No such asset " + c.var("id"));
        String type = a.get("type").getAsString();
        JsonObject ch = a.has("channelId") ? store.channels.get(a.get("channelId").getAsString()) : "CHANNEL".equals(type) ? a : null;
        if (!store.entitled(u, ch != null ? ch : a)) throw new ApiError(403, "NOT_ENTITLED", "sg.ui.error.not_entitled", "Not entitled to " + c.var("id"));
        Store.Member member = u.members.stream().filter(m -> m.id.equals(c.session.memberId)).findFirst().orElse(null);
        if (member != null && member.kids && a.has("age") && a.get("age").getAsInt() >= 12) {
            throw new ApiError(403, "PARENTAL_BLOCKED", "sg.ui.parentalcontrol.feature_use", "Not for this profile");
        }
        long now = System.currentTimeMillis();
        String kind;
        switch (type) {
            case "CHANNEL": kind = "live"; break;
            case "EPG": {
                long start = a.get("startMillis").getAsLong(), end = a.get("endMillis").getAsLong();
                if (start <= now && now < end && ch.get("restart").getAsBoolean()) kind = "restart";
                else if (Wire.replayable(ch, start, end, now)) kind = "replay";
                else throw new ApiError(403, "NOT_AVAILABLE", "sg.ui.error.player.stream_problem", "This programme can't be played now");
                break;
            }
            case "PVR":
                if (a.get("startMillis").getAsLong() > now) throw new ApiError(403, "NOT_RECORDED", "sg.ui.error.player.stream_problem", "Not recorded yet");
                kind = "pvr";
                break;
            case "VOD_SERIES": throw new ApiError(400, "NOT_PLAYABLE", "sg.ui.error.player", "Pick an episode");
            default: kind = "vod";
        }
        Store.Play p = new Store.Play();
        p.token = store.newToken("pl-");
        p.userId = u.id;
        p.assetId = a.get("id").getAsString();
        p.kind = kind;
        p.startedAt = now;
        p.lastBeat = now;
        String heartbeat = store.newToken("hb-");
        store.plays.put(p.token, p);
        store.plays.put(heartbeat, p);
        JsonObject m = new JsonObject();
        m.addProperty("url", server.baseUrl() + "media/" + p.token + "/index.m3u8");
        m.addProperty("mediaType", "HLS");
        m.addProperty("isUnknownMediaType", false);
        JsonObject marker = u.markers.get(p.assetId);
        int from = marker != null && !marker.get("finished").getAsBoolean() ? marker.get("position").getAsInt() : 0;
        m.addProperty("continueFrom", from);
        m.addProperty("initialPosition", from);
        if (marker != null) m.add("marker", marker.deepCopy());
        if (a.has("startMillis")) m.addProperty("start", a.get("startMillis").getAsLong() / 1000);
        m.add("subtitles", new JsonArray());
        m.addProperty("externalId", p.assetId);
        m.addProperty("openExternalOwner", false);
        m.addProperty("shouldApplySeekWorkaround", false);
        m.addProperty("statsSessionId", p.token);
        m.addProperty("statsBlob", Base64.getEncoder().encodeToString((u.id + "|" + p.assetId + "|" + kind).getBytes(StandardCharsets.UTF_8)));
        m.addProperty("statsOwnerName", a.has("owner") ? a.get("owner").getAsString() : null);
        m.addProperty("statsChannelName", ch != null ? ch.get("title").getAsString() : null);
        m.addProperty("statsAssetType", type);
        JsonObject drm = new JsonObject();
        drm.addProperty("type", "clearkey");
        drm.addProperty("licenseUrl", server.tvapiUrl() + "licence/" + p.token);
        drm.addProperty("refreshAfter", 300);
        m.add("drm", drm);
        JsonObject hb = new JsonObject();
        hb.addProperty("heartbeatUrl", server.tvapiUrl() + "heartbeat");
        hb.addProperty("heartbeatToken", heartbeat);
        hb.addProperty("interval", 60);
        m.add("heartbeat", hb);
        return m;
    }

    private Store.Play play(String token) {
        Store.Play p = token == null ? null : store.plays.get(token);
        if (p == null || "END".equals(p.action) || System.currentTimeMillis() - p.lastBeat > 6 * 3_600_000L) {
            throw new ApiError(403, "PLAY_EXPIRED", "sg.ui.error.player.stream_problem", "Unknown or ended playback");
        }
        return p;
    }

    // ---- media files ----

    private Object playlist(Call c) {
        Store.Play p = play(c.var("play"));
        JsonObject a = store.anything(store.users.get(p.userId), p.assetId);
        long now = System.currentTimeMillis();
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT + "\n");
        long first, count;
        boolean ended;
        if ("live".equals(p.kind)) {
            first = now / 1000 / SEGMENT - 4;
            count = 5;
            ended = false;
        } else if (a.has("startMillis")) {
            long start = a.get("startMillis").getAsLong(), end = Math.min(a.get("endMillis").getAsLong(), now);
            first = start / 1000 / SEGMENT;
            count = Math.max(1, (end - start) / 1000 / SEGMENT);
            ended = end < now;
            m.append("#EXT-X-PLAYLIST-TYPE:").append(ended ? "VOD" : "EVENT").append('\n');
        } else {
            first = 0;
            count = Math.max(1, (a.get("duration").getAsLong() + SEGMENT - 1) / SEGMENT);
            ended = true;
            m.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        }
        m.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long i = first; i < first + count; i++) m.append("#EXTINF:").append(SEGMENT).append(".0,\ns").append(i).append(".ts\n");
        if (ended) m.append("#EXT-X-ENDLIST\n");
        return Reply.of(200, "application/vnd.apple.mpegurl", m.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A segment: MPEG-TS null packets (the stand-in has no real audio or video). */
    private Object segment(Call c) {
        play(c.var("play"));
        if (!c.var("segment").matches("s[0-9]+\\.ts")) throw new ApiError(404, "SEGMENT_UNKNOWN", "sg.ui.error.not_found", "No such segment");
        byte[] ts = new byte[188 * 8];
        for (int i = 0; i < ts.length; i += 188) {
            java.util.Arrays.fill(ts, i, i + 188, (byte) 0xFF);
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 3] = 0x10;
        }
        return Reply.of(200, "video/mp2t", ts);
    }

    /** A PNG in a colour made from the id, sized by kind (poster 300x450, other 640x360). */
    private Object image(Call c) throws Exception {
        String id = c.var("id"), kind = c.var("kind").replace(".png", "");
        boolean known = store.anything(null, id) != null || id.startsWith("icon-") || id.startsWith("owner-")
                || (id.contains("-") && store.channels.containsKey(id.substring(0, id.lastIndexOf('-'))));
        if (!known) throw new ApiError(404, "IMAGE_UNKNOWN", "sg.ui.error.not_found", "No image for " + id);
        int w = "poster".equals(kind) ? 300 : 640, h = "poster".equals(kind) ? 450 : 360;
        int rgb = id.hashCode() & 0x7F7F7F | 0x202020;
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            int shade = y < h * 3 / 4 ? 0 : 40;
            for (int x = 0; x < w; x++) {
                int o = y * (w * 3 + 1) + 1 + x * 3;
                raw[o] = (byte) Math.max(0, (rgb >> 16 & 0xFF) - shade);
                raw[o + 1] = (byte) Math.max(0, (rgb >> 8 & 0xFF) - shade);
                raw[o + 2] = (byte) Math.max(0, (rgb & 0xFF) - shade);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return Reply.of(200, "image/png", png.toByteArray()).header("Cache-Control", "max-age=86400");
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- heartbeat and licence ----

    private long activeStreams(String userId, Store.Play except) {
        long now = System.currentTimeMillis();
        return store.plays.values().stream().distinct()
                .filter(p -> p != except && p.userId.equals(userId) && !"INIT".equals(p.action) && !"END".equals(p.action) && now - p.lastBeat < BEAT_TIMEOUT)
                .count();
    }

    /** ?heartbeattoken=&action=: rotates the token; START counts against the stream limit; END ends the playback. */
    private Object heartbeat(Call c) {
        String token = c.param("heartbeattoken");
        Store.Play p = token == null || !token.startsWith("hb-") ? null : store.plays.get(token);
        if (p == null || "END".equals(p.action)) {
            JsonObject e = new JsonObject();
            e.addProperty("label", "sg.ui.error.player.stream_problem");
            e.addProperty("message", "Unknown heartbeat token");
            return Reply.json(404, e);
        }
        Store.User u = store.users.get(p.userId);
        String action = c.param("action") == null ? "PLAYING" : c.param("action").toUpperCase(java.util.Locale.ROOT);
        JsonObject a = store.anything(u, p.assetId);
        JsonObject ch = a.has("channelId") ? store.channels.get(a.get("channelId").getAsString()) : "CHANNEL".equals(a.get("type").getAsString()) ? a : null;
        if (!store.entitled(u, ch != null ? ch : a)) {
            JsonObject e = new JsonObject();
            e.addProperty("label", "sg.ui.error.not_entitled");
            e.addProperty("message", "No longer entitled");
            return Reply.json(403, e);
        }
        if ("START".equals(action) && activeStreams(u.id, p) >= store.config("maxStreams")) {
            JsonObject e = new JsonObject();
            e.addProperty("label", "sg.ui.error.stream.limit");
            e.addProperty("message", "Too many streams at once");
            return Reply.json(409, e);
        }
        store.plays.remove(token);
        p.action = action;
        p.lastBeat = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        if (!"END".equals(action)) {
            String next = store.newToken("hb-");
            store.plays.put(next, p);
            o.addProperty("heartbeatToken", next);
            o.addProperty("interval", 60);
        } else {
            store.plays.remove(p.token);
        }
        return o;
    }

    /** getTokenWithNewSeed: {"seed": current heartbeat token} → a fresh token for the same playback of this user. */
    private Object seed(Call c) {
        String seed = c.field("seed");
        Store.Play p = seed == null ? null : store.plays.get(seed);
        if (p == null || !p.userId.equals(c.user.id) || !seed.startsWith("hb-")) {
            throw new ApiError(404, "SEED_UNKNOWN", "sg.ui.error.player.stream_problem", "Unknown seed");
        }
        store.plays.remove(seed);
        String next = store.newToken("hb-");
        store.plays.put(next, p);
        JsonObject o = new JsonObject();
        o.addProperty("heartbeatToken", next);
        return o;
    }

    /** ClearKey licence for the playback (needs its current heartbeat token); Widevine requests can't be served here. */
    private Object licence(Call c) throws Exception {
        Store.Play p = play(c.var("play"));
        Store.Play byBeat = c.param("heartbeattoken") == null ? null : store.plays.get(c.param("heartbeattoken"));
        if (byBeat != p) throw new ApiError(403, "HEARTBEAT_INVALID", "sg.ui.error.player.stream_problem", "heartbeattoken is missing or stale");
        if (!c.json().has("kids")) throw new ApiError(415, "DRM_UNSUPPORTED", "sg.ui.error.player", "Only ClearKey licences are served here");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(keySecret, "HmacSHA256"));
        JsonArray keys = new JsonArray();
        for (JsonElement kid : c.json().getAsJsonArray("kids")) {
            byte[] k = java.util.Arrays.copyOf(mac.doFinal((p.assetId + "/" + kid.getAsString()).getBytes(StandardCharsets.UTF_8)), 16);
            JsonObject key = new JsonObject();
            key.addProperty("kty", "oct");
            key.addProperty("kid", kid.getAsString());
            key.addProperty("k", Base64.getUrlEncoder().withoutPadding().encodeToString(k));
            keys.add(key);
        }
        JsonObject o = new JsonObject();
        o.add("keys", keys);
        o.addProperty("type", c.json().has("type") ? c.json().get("type").getAsString() : "temporary");
        return o;
    }

    // ---- reports, cast ----

    private Object report(Call c) {
        JsonElement sessions = c.json().get("sessions");
        if (sessions == null || !sessions.isJsonArray() || sessions.getAsJsonArray().size() == 0) {
            throw new ApiError(400, "SESSIONS_MISSING", "sg.ui.error.something.wrong", "sessions is required");
        }
        for (JsonElement s : sessions.getAsJsonArray()) {
            JsonObject r = s.getAsJsonObject().deepCopy();
            r.addProperty("userId", c.user.id);
            synchronized (store.reports) {
                store.reports.add(r);
            }
        }
        return true;
    }

    /** A session token for a cast receiver of this account (answered as a JSON string). */
    private Object mirrorToken(Call c) {
        if (!"GOOGLE_CAST".equals(c.field("type"))) throw new ApiError(400, "MIRROR_TYPE", "sg.ui.error.something.wrong", "Unknown mirror type");
        Store.Session s = new Store.Session();
        s.token = store.newToken("tk-");
        s.userId = c.user.id;
        s.deviceId = c.session.deviceId;
        s.memberId = c.session.memberId;
        s.expiresAt = System.currentTimeMillis() + store.config("tokenLifetimeSeconds") * 1000L;
        store.sessions.put(s.token, s);
        return s.token;
    }

    // ---- display ads ----

    /** The display ad of a placement, in the shape the client reads (model.avod.AdsDataResponse); {} when none fits. */
    private Object ads(Call c) {
        Store.Session s = c.param("sid") == null ? null : store.sessions.get(c.param("sid"));
        String userType = s != null ? store.users.get(s.userId).type : c.param("ut");
        for (JsonElement e : store.site.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (c.param("plc") != null && !ad.get("placement").getAsString().equals(c.param("plc"))) continue;
            if (c.param("ctx") != null && !ad.get("context").getAsString().equals(c.param("ctx"))) continue;
            if (userType != null && !Store.strings(ad, "forTypes").contains(userType)) continue; // anonymous: any ad
            String id = ad.get("id").getAsString(), b = c.param("b") == null ? "0" : c.param("b");
            JsonObject o = new JsonObject();
            o.add("adVisibilityTime", ad.get("durationSeconds"));
            o.addProperty("skippable", false);
            JsonArray creatives = new JsonArray();
            for (String[] kind : new String[][] {{"landscape", "landscape", "640", "360"}, {"poster", "portrait", "300", "450"}}) {
                JsonObject creative = new JsonObject();
                creative.addProperty("creativeUrl", server.baseUrl() + "images/" + ad.get("assetId").getAsString() + "/" + kind[0] + ".png");
                creative.addProperty("orientation", kind[1]);
                creative.addProperty("width", Integer.parseInt(kind[2]));
                creative.addProperty("height", Integer.parseInt(kind[3]));
                creatives.add(creative);
            }
            o.add("creatives", creatives);
            o.addProperty("clickUrl", "asset/" + ad.get("assetId").getAsString());
            for (String ev : new String[] {"impression", "click"}) {
                JsonArray trackers = new JsonArray();
                trackers.add(server.baseUrl() + "ads/track/" + id + "/" + ev + "?b=" + b);
                o.add(ev + "_trackers", trackers);
            }
            return o;
        }
        return new JsonObject();
    }

    private Object track(Call c) {
        boolean known = false;
        for (JsonElement e : store.site.getAsJsonArray("ads")) known |= e.getAsJsonObject().get("id").getAsString().equals(c.var("id"));
        if (!known || !c.var("event").matches("impression|click|complete")) throw new ApiError(404, "AD_UNKNOWN", "sg.ui.error.not_found", "No such ad event");
        store.adEvents.merge(c.var("id") + "/" + c.var("event"), 1, Integer::sum);
        return Reply.of(204, "text/plain", new byte[0]);
    }
}
