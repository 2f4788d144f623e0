// Local TV API server (stand-in for the app's backend): media URLs for media it serves itself (DASH manifests of
// fragmented MP4 segments without real pictures, PNG images), heartbeat, ClearKey licences, playback reports, mirror token, display ads, ping, config.
package stubs.tvapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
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
        server.route("GET", "media/{play}/manifest.mpd", false, this::manifest);
        server.route("GET", "media/{play}/{segment}", false, this::segment);
        server.route("GET", "images/{id}/{kind}", false, this::image);
        server.route("GET", "v1/heartbeat", false, this::heartbeat);
        server.route("POST", "v1/heartbeat/seed", true, this::seed);
        server.route("POST", "v1/licence/{play}", false, this::licence);
        server.route("POST", "v1/playback/report", true, this::report);
        server.route("POST", "v1/mirror/token", true, this::mirrorToken);
        server.route("GET", "ads/display", false, this::ads);
        server.route("GET", "ads/track/{id}/{event}", false, this::track);
        server.route("GET", "ads/page/{id}", false, this::adPage);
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
        for (JsonElement e : store.assetsDoc.getAsJsonArray("owners")) {
            JsonObject owner = e.getAsJsonObject();
            if (!owner.get("id").equals(a.get("owner")) || owner.get("externalApp").getAsString().isEmpty()) continue;
            // The owner's own app plays it: its deep link for the asset, in a media type the client does not play itself.
            JsonObject m = new JsonObject();
            m.addProperty("url", owner.get("externalApp").getAsString().replace("{id}", a.get("id").getAsString()));
            m.addProperty("mediaType", "EXTERNAL");
            m.addProperty("isUnknownMediaType", true);
            m.addProperty("externalId", a.get("id").getAsString());
            m.addProperty("openExternalOwner", true);
            m.addProperty("statsOwnerName", owner.get("id").getAsString());
            m.addProperty("statsAssetType", type);
            return m;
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
        m.addProperty("url", server.baseUrl() + "media/" + p.token + "/manifest.mpd");
        m.addProperty("mediaType", "DASH");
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

    /**
     * The DASH manifest: one video representation in SEGMENT-second fMP4 segments. A channel is live (dynamic, a short
     * window that follows the clock), a programme on air grows from its start (dynamic, asked again every segment), the
     * rest are static. A static one also has two audio sets (English, French) that name no codec, as the stand-in has no
     * sound (the player lists them, and plays none), and an English WebVTT subtitle (en.vtt).
     */
    private Object manifest(Call c) {
        Store.Play p = play(c.var("play"));
        JsonObject a = store.anything(store.users.get(p.userId), p.assetId);
        long now = System.currentTimeMillis();
        boolean live = "live".equals(p.kind);
        long start = a.has("startMillis") ? a.get("startMillis").getAsLong() : 0;
        long length = live ? 0 : a.has("startMillis") ? a.get("endMillis").getAsLong() - start : a.get("duration").getAsLong() * 1000;
        StringBuilder m = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\"");
        boolean dynamic = live || start + length > now;
        if (dynamic) {
            m.append(" type=\"dynamic\" availabilityStartTime=\"").append(Instant.ofEpochMilli(start))
                    .append("\" publishTime=\"").append(Instant.ofEpochMilli(now)).append("\" minimumUpdatePeriod=\"PT").append(SEGMENT).append('S')
                    .append("\" timeShiftBufferDepth=\"PT").append(live ? 5 * SEGMENT : length / 1000).append('S')
                    .append("\" suggestedPresentationDelay=\"PT").append(2 * SEGMENT).append("S\">\n");
        } else {
            m.append(" type=\"static\" mediaPresentationDuration=\"PT").append(length / 1000.0).append("S\">\n");
        }
        m.append("<Period id=\"0\" start=\"PT0S\">\n<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">\n")
                .append("<Representation id=\"v\" codecs=\"s263\" bandwidth=\"64000\" width=\"176\" height=\"144\">\n")
                .append("<SegmentTemplate timescale=\"1000\" duration=\"").append(SEGMENT * 1000)
                .append("\" startNumber=\"0\" initialization=\"init.mp4\" media=\"s$Number$.m4s\"/>\n")
                .append("</Representation>\n</AdaptationSet>\n");
        if (!dynamic) {
            for (String lang : new String[] {"en", "fr"}) {
                m.append("<AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"").append(lang)
                        .append("\">\n<Representation id=\"a-").append(lang).append("\" bandwidth=\"32000\"/>\n</AdaptationSet>\n");
            }
            m.append("<AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"en\">\n")
                    .append("<Representation id=\"t-en\" bandwidth=\"256\"><BaseURL>en.vtt</BaseURL></Representation>\n</AdaptationSet>\n");
        }
        m.append("</Period>\n");
        if (dynamic) m.append("<UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"").append(Instant.ofEpochMilli(now)).append("\"/>\n");
        m.append("</MPD>\n");
        return Reply.of(200, "application/dash+xml", m.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * init.mp4 (an H.263 track, 176x144, in fragmented MP4) or segment sN.m4s: one sample a second, each an H.263
     * picture start code without picture data (the stand-in has no real video). Only segments already on air are served.
     * en.vtt: the subtitle, a cue with the title every SEGMENT seconds.
     */
    private Object segment(Call c) {
        Store.Play p = play(c.var("play"));
        if (c.var("segment").equals("init.mp4")) {
            byte[] entry = box("s263", new byte[6], u16(1), new byte[16], u16(176), u16(144), u32(0x480000), u32(0x480000), u32(0),
                    u16(1), new byte[32], u16(24), u16(0xFFFF), box("d263", u32(0), new byte[] {0, 10, 0}));
            byte[] stbl = box("stbl", full("stsd", 0, u32(1), entry), full("stts", 0, u32(0)), full("stsc", 0, u32(0)),
                    full("stsz", 0, u32(0), u32(0)), full("stco", 0, u32(0)));
            byte[] mdia = box("mdia", full("mdhd", 0, u32(0), u32(0), u32(1000), u32(0), u16(0x55C4), u16(0)),
                    full("hdlr", 0, u32(0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[13]), box("minf", stbl));
            byte[] matrix = ByteBuffer.allocate(36).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000).array();
            byte[] trak = box("trak", full("tkhd", 3, u32(0), u32(0), u32(1), u32(0), u32(0), new byte[16], matrix, u32(176 << 16), u32(144 << 16)), mdia);
            byte[] moov = box("moov", full("mvhd", 0, u32(0), u32(0), u32(1000), u32(0), u32(0x10000), u16(0x100), new byte[10], matrix, new byte[24], u32(2)),
                    trak, box("mvex", full("trex", 0, u32(1), u32(1), u32(1000), u32(0), u32(0))));
            byte[] ftyp = box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), u32(0), "iso6dash".getBytes(StandardCharsets.US_ASCII));
            return Reply.of(200, "video/mp4", concat(ftyp, moov));
        }
        java.util.regex.Matcher n = java.util.regex.Pattern.compile("s([0-9]{1,12})\\.m4s").matcher(c.var("segment"));
        JsonObject a = store.anything(store.users.get(p.userId), p.assetId);
        long start = a.has("startMillis") ? a.get("startMillis").getAsLong() : 0;
        long end = "live".equals(p.kind) ? Long.MAX_VALUE / 2 : a.has("startMillis") ? a.get("endMillis").getAsLong() : a.get("duration").getAsLong() * 1000;
        if (c.var("segment").equals("en.vtt")) {
            StringBuilder vtt = new StringBuilder("WEBVTT\n");
            for (long t = 0; t < end - start; t += SEGMENT * 1000) {
                vtt.append('\n').append(cueTime(t)).append(" --> ").append(cueTime(Math.min(t + SEGMENT * 1000, end - start)))
                        .append('\n').append(a.get("title").getAsString()).append('\n');
            }
            return Reply.of(200, "text/vtt", vtt.toString().getBytes(StandardCharsets.UTF_8));
        }
        long number = n.matches() ? Long.parseLong(n.group(1)) : -1, time = number * SEGMENT * 1000;
        if (number < 0 || start + time >= Math.min(end, System.currentTimeMillis() + SEGMENT * 1000L)) {
            throw new ApiError(404, "SEGMENT_UNKNOWN", "sg.ui.error.not_found", "No such segment");
        }
        int samples = (int) Math.min(SEGMENT, (end - start - time + 999) / 1000);
        byte[] sample = {0, 0, (byte) 0x80, 0x02};
        byte[] moof = null;
        for (int pass = 0; pass < 2; pass++) {
            ByteBuffer run = ByteBuffer.allocate(8 + samples * 8).putInt(samples).putInt(moof == null ? 0 : moof.length + 8);
            for (int i = 0; i < samples; i++) run.putInt(1000).putInt(sample.length);
            moof = box("moof", full("mfhd", 0, u32((int) number + 1)), box("traf", full("tfhd", 0x020000, u32(1)),
                    full("tfdt", 0x01000000, ByteBuffer.allocate(8).putLong(time).array()), full("trun", 0x000301, run.array())));
        }
        byte[] data = new byte[samples * sample.length];
        for (int i = 0; i < samples; i++) System.arraycopy(sample, 0, data, i * sample.length, sample.length);
        return Reply.of(200, "video/iso.segment", concat(moof, box("mdat", data)));
    }

    private static String cueTime(long millis) {
        return String.format(java.util.Locale.ROOT, "%02d:%02d:%02d.%03d", millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000);
    }

    private static byte[] u32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] u16(int v) {
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    /** An MP4 box: size, type, content. */
    private static byte[] box(String type, byte[]... content) {
        byte[] body = concat(content);
        return concat(u32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    /** A full box: [versionAndFlags] (version in the top byte) before the content. */
    private static byte[] full(String type, int versionAndFlags, byte[]... content) {
        return box(type, u32(versionAndFlags), concat(content));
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
        // Start option: -Dtvapi.maxStreams=N plays N streams of an account at once (the data's maxStreams otherwise).
        if ("START".equals(action) && activeStreams(u.id, p) >= Integer.getInteger("tvapi.maxStreams", store.config("maxStreams"))) {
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
            o.addProperty("clickUrl", server.baseUrl() + "ads/page/" + id);
            for (String ev : new String[] {"impression", "click"}) {
                JsonArray trackers = new JsonArray();
                trackers.add(server.baseUrl() + "ads/track/" + id + "/" + ev + "?b=" + b);
                o.add(ev + "_trackers", trackers);
            }
            return o;
        }
        return new JsonObject();
    }

    /** The web page an ad's click opens: the advertised asset's title and description. */
    private Object adPage(Call c) {
        for (JsonElement e : store.site.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject(), a = store.assets.get(ad.get("assetId").getAsString());
            if (!ad.get("id").getAsString().equals(c.var("id")) || a == null) continue;
            String title = a.get("title").getAsString(), desc = a.has("desc") ? a.get("desc").getAsString() : "";
            String html = "<!doctype html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + desc + "</p></body></html>";
            return Reply.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        throw new ApiError(404, "AD_UNKNOWN", "sg.ui.error.not_found", "No such ad");
    }

    private Object track(Call c) {
        boolean known = false;
        for (JsonElement e : store.site.getAsJsonArray("ads")) known |= e.getAsJsonObject().get("id").getAsString().equals(c.var("id"));
        if (!known || !c.var("event").matches("impression|click|complete")) throw new ApiError(404, "AD_UNKNOWN", "sg.ui.error.not_found", "No such ad event");
        store.adEvents.merge(c.var("id") + "/" + c.var("event"), 1, Integer::sum);
        return Reply.of(204, "text/plain", new byte[0]);
    }
}
