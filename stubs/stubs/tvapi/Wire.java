// Local TV API server (stand-in for the app's backend): turns the data of stubs/data into the JSON the client reads
// (assets as {id,type,title,desc,images,overlays,deals,params{…}}, lists as {assets,nextAsset,total,deletable}).
package stubs.tvapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;

final class Wire {

    private final Store store;
    private final String base;

    Wire(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    /** The client's form of any item (catalogue asset, channel, programme, recording) for this user. */
    JsonObject asset(JsonObject src, Store.User u, String lang) {
        String id = src.get("id").getAsString();
        String type = src.get("type").getAsString();
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("type", type);
        a.addProperty("title", src.get("title").getAsString());
        a.addProperty("desc", src.has("desc") ? src.get("desc").getAsString() : null);
        a.addProperty("statsAssetTitle", src.get("title").getAsString());
        a.add("images", images("PVR".equals(type) ? src.get("recordedId").getAsString() : id));
        a.add("overlays", new JsonArray());
        a.add("deals", src.has("deals") ? src.get("deals").deepCopy() : new JsonArray());
        for (JsonElement e : a.getAsJsonArray("deals")) {
            // The offer the client matches with the user's offers: FREE, else the deal's product the user holds (else its first)
            JsonObject d = e.getAsJsonObject();
            List<String> products = Store.strings(d, "products");
            if ("FREE".equals(d.get("type").getAsString())) d.addProperty("offerId", "FREE");
            else if (!products.isEmpty()) d.addProperty("offerId", products.stream()
                    .filter(held -> u != null && store.products(u).contains(held)).findFirst().orElse(products.get(0)));
        }
        JsonObject p = new JsonObject();
        for (String k : new String[] {"duration", "age", "year", "credits", "qualities", "countries", "owner", "downloadAvailable",
                "seriesId", "seriesSeason", "seriesEpisode", "lcn", "replayDelay", "replayExpiry", "npvr", "restart", "pinProtected",
                "channelId", "recordedId"}) {
            if (src.has(k)) p.add(k, src.get(k).deepCopy());
        }
        p.add("genres", genres(src, lang));
        switch (type) {
            case "VOD": case "TRAILER":
                p.addProperty("trailer", "TRAILER".equals(type) || hasTrailer(id));
                JsonArray langs = new JsonArray();
                for (String code : Store.strings(src, "languages")) {
                    JsonObject l = new JsonObject();
                    l.addProperty("code", code);
                    l.addProperty("type", "audio");
                    l.addProperty("dubbed", false);
                    l.add("tracks", new JsonArray());
                    langs.add(l);
                }
                p.add("languages", langs);
                break;
            case "VOD_SERIES":
                JsonArray seasons = new JsonArray();
                for (JsonElement s : src.getAsJsonArray("seasons")) {
                    JsonObject season = s.getAsJsonObject().deepCopy();
                    season.addProperty("episodeCount", season.getAsJsonArray("episodes").size());
                    seasons.add(season);
                }
                p.add("seasons", seasons);
                p.addProperty("trailer", false);
                break;
            case "CHANNEL":
                JsonObject now = store.now(id), next = store.next(id);
                if (now != null) p.add("now", asset(now, u, lang));
                if (next != null) p.add("next", asset(next, u, lang));
                break;
            case "EPG": case "PVR":
                epgParams(src, p);
                break;
            case "NAV":
                // A navigation tile: the component it opens (by its nav name), with that component's title and params.
                for (String k : new String[] {"component", "source", "params", "internalTitle"}) if (src.has(k)) p.add(k, src.get(k).deepCopy());
                if (src.has("componentTitle")) p.add("title", src.get("componentTitle").deepCopy());
                break;
            default:
                break;
        }
        a.add("params", p);
        if (u != null) {
            a.addProperty("entitled", store.entitled(u, "PVR".equals(type) ? store.channels.get(src.get("channelId").getAsString()) : src));
            a.addProperty("isFavourite", u.favourites.contains(id));
            if (u.markers.containsKey(id)) a.add("marker", u.markers.get(id).deepCopy());
        }
        return a;
    }

    private void epgParams(JsonObject src, JsonObject p) {
        long start = src.get("startMillis").getAsLong(), end = src.get("endMillis").getAsLong(), t = System.currentTimeMillis();
        JsonObject ch = store.channels.get(src.get("channelId").getAsString());
        p.addProperty("start", Store.iso(start));
        p.addProperty("end", Store.iso(end));
        p.addProperty("age", 0);
        p.addProperty("isLive", start <= t && t < end);
        p.addProperty("restart", ch.get("restart").getAsBoolean() && start <= t);
        p.addProperty("replay", replayable(ch, start, end, t));
        p.addProperty("npvr", ch.get("npvr").getAsBoolean());
        if (src.has("status")) p.add("status", src.get("status"));
    }

    /** A programme can be replayed once it ended (plus the channel's delay) and until the channel's expiry. */
    static boolean replayable(JsonObject ch, long start, long end, long now) {
        return now >= end + ch.get("replayDelay").getAsLong() * 1000L && now < start + ch.get("replayExpiry").getAsLong() * 3_600_000L;
    }

    private boolean hasTrailer(String id) {
        for (JsonObject a : store.assets.values()) if (a.has("trailerOf") && a.get("trailerOf").getAsString().equals(id)) return true;
        return false;
    }

    private JsonArray genres(JsonObject src, String lang) {
        JsonArray out = new JsonArray();
        JsonObject names = store.assetsDoc.getAsJsonObject("genres");
        for (String g : Store.strings(src, "genres")) {
            JsonObject o = new JsonObject();
            o.addProperty("label", "genre." + g);
            o.addProperty("title", names.has(g) ? names.getAsJsonObject(g).get(store.lang(lang)).getAsString() : g);
            out.add(o);
        }
        return out;
    }

    JsonArray images(String id) {
        JsonArray out = new JsonArray();
        for (String[] kind : new String[][] {{"poster", "300", "450"}, {"landscape", "640", "360"}}) {
            JsonObject i = new JsonObject();
            i.addProperty("type", kind[0]);
            i.addProperty("size", kind[1] + "x" + kind[2]);
            i.addProperty("url", base + "images/" + id + "/" + kind[0] + ".png");
            i.addProperty("width", Integer.parseInt(kind[1]));
            i.addProperty("height", Integer.parseInt(kind[2]));
            out.add(i);
        }
        return out;
    }

    /** A page of items: {assets, nextAsset ("from" of the next page, absent at the end), total, deletable (the list's kind, or none), …}. */
    JsonObject list(List<JsonObject> items, int from, int limit, String deletable, Store.User u, String lang) {
        JsonObject o = new JsonObject();
        JsonArray assets = new JsonArray();
        int end = Math.min(items.size(), from + Math.max(limit, 0));
        for (int i = Math.max(from, 0); i < end; i++) assets.add(asset(items.get(i), u, lang));
        o.add("assets", assets);
        if (end < items.size()) o.addProperty("nextAsset", String.valueOf(end));
        o.addProperty("total", items.size());
        o.addProperty("deletable", deletable);
        o.addProperty("showProgressLive", false);
        o.addProperty("showNextBroadcast", false);
        return o;
    }
}
