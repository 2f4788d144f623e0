// Local TV API server (stand-in for the app's backend): translations, assets and series, search, collections, library
// and discovery rows, channels with EPG, favourites, bookmarks, reminders, recordings, stop markers and inbox.
package stubs.tvapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import stubs.tvapi.TvApiServer.ApiError;
import stubs.tvapi.TvApiServer.Call;

final class ContentRoutes {

    private static final long DAY = 86_400_000L;
    private final TvApiServer server;
    private final Store store;
    private final Wire wire;

    ContentRoutes(TvApiServer server) {
        this.server = server;
        this.store = server.store;
        this.wire = server.wire;
    }

    void register() {
        server.route("GET", "v1/translations/{lang}", false, this::translations);
        server.route("GET", "v1/assets/{id}", true, c -> wire.asset(item(c, c.var("id")), c.user, c.lang()));
        server.route("GET", "v1/assets/{id}/next", true, this::nextAssets);
        server.route("GET", "v1/assets/{id}/binge", true, this::binge);
        server.route("GET", "v1/search", true, this::search);
        server.route("GET", "v1/collections/{name}/rows", true, c -> rows(c, c.var("name")));
        server.route("GET", "v1/collections/{name}/assets", true, this::collectionAssets);
        server.route("GET", "v1/libraries/{name}", true, c -> rows(c, c.var("name")));
        server.route("GET", "v1/discovery/{name}", true, this::discovery);
        server.route("GET", "v1/channels", true, c -> wire.list(channels(), 0, 1000, false, c.user, c.lang()));
        server.route("GET", "v1/channels/count", true, this::channelCount);
        server.route("GET", "v1/channels/{id}", true, c -> wire.asset(channel(c.var("id")), c.user, c.lang()));
        server.route("GET", "v1/channels/{id}/epg", true, c -> epg(c, List.of(channel(c.var("id")).get("id").getAsString())).get(0));
        server.route("GET", "v1/epg", true, this::epgMany);
        server.route("GET", "v1/favourites", true, c -> Store.array(c.user.favourites));
        server.route("POST", "v1/favourites", true, this::updateFavourites);
        server.route("GET", "v1/favourites/assets", true, c -> wire.list(items(c, c.user.favourites), 0, 1000, true, c.user, c.lang()));
        server.route("GET", "v1/bookmarks", true, c -> wire.list(items(c, c.user.bookmarks), 0, 1000, true, c.user, c.lang()));
        server.route("POST", "v1/bookmarks", true, this::updateBookmarks);
        server.route("DELETE", "v1/bookmarks", true, this::deleteBookmarks);
        server.route("GET", "v1/reminders", true, c -> values(c.user.reminders.values()));
        server.route("POST", "v1/reminders", true, this::addReminder);
        server.route("DELETE", "v1/reminders", true, c -> delete(c, c.user.reminders.keySet()));
        server.route("GET", "v1/recordings", true, this::recordings);
        server.route("POST", "v1/recordings", true, this::record);
        server.route("PUT", "v1/recordings/{id}", true, this::updateRecording);
        server.route("DELETE", "v1/recordings", true, c -> delete(c, c.user.recordings.keySet()));
        server.route("DELETE", "v1/series/{id}/follow", true, this::unfollow);
        server.route("GET", "v1/stopmarkers", true, this::markers);
        server.route("GET", "v1/stopmarkers/{id}", true, this::marker);
        server.route("PUT", "v1/stopmarkers/{id}", true, c -> setMarker(c.user, c.var("id"), c.json()));
        server.route("POST", "v1/stopmarkers", true, this::updateMarkers);
        server.route("GET", "v1/inbox", true, this::inbox);
        server.route("POST", "v1/inbox/{id}/read", true, this::readMessage);
    }

    private Object translations(Call c) {
        String lang = c.var("lang").replace(".json", "");
        if (!store.translations.has(lang)) throw new ApiError(404, "LANGUAGE_UNKNOWN", "sg.ui.error.not_found", "No translations for " + lang);
        return store.translations.getAsJsonObject(lang);
    }

    private JsonObject item(Call c, String id) {
        JsonObject a = store.anything(c.user, id);
        if (a == null) throw new ApiError(404, "ASSET_UNKNOWN", "sg.ui.error.not_found", "No such asset " + id);
        return a;
    }

    private List<JsonObject> items(Call c, Iterable<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject a = store.anything(c.user, id);
            if (a != null) out.add(a);
        }
        return out;
    }

    private JsonObject channel(String id) {
        JsonObject ch = store.channels.get(id);
        if (ch == null) throw new ApiError(404, "CHANNEL_UNKNOWN", "sg.ui.error.not_found", "No such channel " + id);
        return ch;
    }

    private List<JsonObject> channels() {
        List<JsonObject> list = new ArrayList<>();
        for (String id : store.channels.keySet()) list.add(channel(id));
        list.sort(Comparator.comparingInt(ch -> ch.get("lcn").getAsInt()));
        return list;
    }

    private Object channelCount(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("count", store.channels.size());
        o.addProperty("entitled", channels().stream().filter(ch -> store.entitled(c.user, ch)).count());
        return o;
    }

    // ---- search, collections, pages ----

    private Object search(Call c) {
        String q = c.param("q") == null ? "" : c.param("q").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) throw new ApiError(400, "QUERY_MISSING", "sg.ui.error.no_content", "q is required");
        List<JsonObject> hits = new ArrayList<>();
        List<JsonObject> pool = new ArrayList<>(channels());
        for (JsonObject a : store.assets.values()) if (!"TRAILER".equals(a.get("type").getAsString())) pool.add(a);
        long now = System.currentTimeMillis();
        for (String ch : store.channels.keySet()) pool.addAll(store.programmes(ch, now, now + DAY));
        for (JsonObject a : pool) if (matches(a, q)) hits.add(a);
        return wire.list(hits, c.intParam("from", 0), c.intParam("limit", 20), false, c.user, c.lang());
    }

    private boolean matches(JsonObject a, String q) {
        StringBuilder text = new StringBuilder(a.get("title").getAsString());
        if (a.has("desc")) text.append(' ').append(a.get("desc").getAsString());
        for (String g : Store.strings(a, "genres")) text.append(' ').append(g);
        if (a.has("credits")) for (JsonElement cr : a.getAsJsonArray("credits")) text.append(' ').append(cr.getAsJsonObject().get("name").getAsString());
        return text.toString().toLowerCase(Locale.ROOT).contains(q);
    }

    /** The items of one collection for this user (and the asset it is asked for, if any). */
    private List<JsonObject> collection(Call c, String name, String assetId) {
        JsonObject def = store.site.getAsJsonObject("collections").getAsJsonObject(name);
        if (def == null) throw new ApiError(404, "COLLECTION_UNKNOWN", "sg.ui.error.not_found", "No such collection " + name);
        Store.User u = c.user;
        List<JsonObject> out = new ArrayList<>();
        String source = def.has("source") ? def.get("source").getAsString() : "query";
        switch (source) {
            case "channels": return channels();
            case "favourites": return items(c, u.favourites);
            case "bookmarks": return items(c, u.bookmarks);
            case "recordings": return items(c, u.recordings.keySet());
            case "rented": return out;
            case "stopmarkers": {
                List<JsonObject> markers = new ArrayList<>(u.markers.values());
                markers.sort(Comparator.comparing((JsonObject m) -> m.get("updated").getAsString()).reversed());
                for (JsonObject m : markers) if (!m.get("finished").getAsBoolean()) out.addAll(items(c, List.of(m.get("id").getAsString())));
                return out;
            }
            case "episodes": {
                JsonObject a = item(c, need(assetId));
                String series = a.has("seriesId") ? a.get("seriesId").getAsString() : a.get("id").getAsString();
                return store.episodes(series);
            }
            case "related": {
                JsonObject a = item(c, need(assetId));
                List<String> genres = Store.strings(a, "genres");
                for (JsonObject x : store.assets.values()) {
                    if (x != a && !x.has("seriesId") && !"TRAILER".equals(x.get("type").getAsString())
                            && Store.strings(x, "genres").stream().anyMatch(genres::contains)) out.add(x);
                }
                return out;
            }
            default:
                List<String> types = Store.strings(def, "types");
                for (JsonObject x : store.assets.values()) {
                    if (!types.contains(x.get("type").getAsString())) continue;
                    if (def.has("noEpisodes") && x.has("seriesId")) continue;
                    if (def.has("genre") && !Store.strings(x, "genres").contains(def.get("genre").getAsString())) continue;
                    out.add(x);
                }
                sort(out, c.param("sort") != null ? c.param("sort") : def.has("sort") ? def.get("sort").getAsString() : "title");
                return out;
        }
    }

    private static String need(String assetId) {
        if (assetId == null) throw new ApiError(400, "ASSET_MISSING", "sg.ui.error.something.wrong", "assetId is required");
        return assetId;
    }

    private static void sort(List<JsonObject> list, String by) {
        Comparator<JsonObject> cmp = "year".equals(by)
                ? Comparator.comparingInt((JsonObject a) -> a.has("year") ? a.get("year").getAsInt() : 0).reversed()
                : Comparator.comparing((JsonObject a) -> a.get("title").getAsString());
        list.sort(cmp);
    }

    private JsonObject row(Call c, String name, String title, List<JsonObject> items, int limit) {
        JsonObject def = store.site.getAsJsonObject("collections").getAsJsonObject(name);
        JsonObject row = wire.list(items, 0, limit, def.has("deletable"), c.user, c.lang());
        row.addProperty("name", name);
        row.addProperty("label", def.get("label").getAsString());
        row.addProperty("title", title != null ? title : store.t(c.lang(), def.get("label").getAsString()));
        return row;
    }

    /** Rows of a page, library or single collection; group=genre splits a collection into a row per genre. */
    private JsonArray rows(Call c, String name) {
        int limit = c.intParam("limit", 20);
        List<String> names = new ArrayList<>();
        if (store.site.getAsJsonObject("pages").has(name)) names.addAll(Store.strings(store.site.getAsJsonObject("pages"), name));
        else if (store.site.getAsJsonObject("libraries").has(name)) names.addAll(Store.strings(store.site.getAsJsonObject("libraries"), name));
        else names.add(name);
        JsonArray rows = new JsonArray();
        for (String n : names) {
            List<JsonObject> items = collection(c, n, c.param("assetId"));
            if ("genre".equals(c.param("group"))) {
                JsonObject genreNames = store.assetsDoc.getAsJsonObject("genres");
                for (String g : genreNames.keySet()) {
                    List<JsonObject> part = new ArrayList<>();
                    for (JsonObject a : items) if (Store.strings(a, "genres").contains(g)) part.add(a);
                    if (!part.isEmpty()) rows.add(row(c, n, genreNames.getAsJsonObject(g).get(store.lang(c.lang())).getAsString(), part, limit));
                }
            } else if (!items.isEmpty() || names.size() == 1) {
                rows.add(row(c, n, null, items, limit));
            }
        }
        return rows;
    }

    private Object collectionAssets(Call c) {
        List<JsonObject> items = collection(c, c.var("name"), c.param("assetId"));
        JsonObject def = store.site.getAsJsonObject("collections").getAsJsonObject(c.var("name"));
        return wire.list(items, c.intParam("from", 0), c.intParam("limit", 20), def.has("deletable"), c.user, c.lang());
    }

    private Object discovery(Call c) {
        if (!store.site.getAsJsonObject("pages").has(c.var("name"))) {
            throw new ApiError(404, "PAGE_UNKNOWN", "sg.ui.error.not_found", "No such page " + c.var("name"));
        }
        JsonObject page = new JsonObject();
        page.addProperty("name", c.var("name"));
        page.add("rows", rows(c, c.var("name")));
        return page;
    }

    private Object nextAssets(Call c) {
        JsonObject a = item(c, c.var("id"));
        List<JsonObject> next = new ArrayList<>();
        if (a.has("seriesId")) {
            List<JsonObject> eps = store.episodes(a.get("seriesId").getAsString());
            next.addAll(eps.subList(eps.indexOf(a) + 1, eps.size()));
        } else if ("EPG".equals(a.get("type").getAsString())) {
            long end = a.get("endMillis").getAsLong();
            next.addAll(store.programmes(a.get("channelId").getAsString(), end, end + DAY / 4));
        } else if (!"CHANNEL".equals(a.get("type").getAsString())) {
            c.params.put("sort", "year");
            next.addAll(collection(c, "related", c.var("id")));
        }
        return wire.list(next, 0, c.intParam("limit", 10), false, c.user, c.lang());
    }

    /** The episode to play next and when to offer it (30 s before the end of this one). */
    private Object binge(Call c) {
        JsonObject a = item(c, c.var("id"));
        JsonObject o = new JsonObject();
        JsonObject next = null;
        if (a.has("seriesId")) {
            List<JsonObject> eps = store.episodes(a.get("seriesId").getAsString());
            int i = eps.indexOf(a);
            if (i >= 0 && i + 1 < eps.size()) next = eps.get(i + 1);
        }
        o.addProperty("hasNext", next != null);
        if (next != null) {
            o.add("nextAsset", wire.asset(next, c.user, c.lang()));
            o.addProperty("showAt", Math.max(0, a.get("duration").getAsInt() - 30));
            o.addProperty("countdown", 10);
        }
        if (c.param("playlistId") != null) o.addProperty("playlistId", c.param("playlistId"));
        return o;
    }

    // ---- EPG ----

    private List<JsonObject> epg(Call c, List<String> channelIds) {
        long now = System.currentTimeMillis();
        long from = Store.time(c.param("from"), now - DAY / 4), to = Store.time(c.param("to"), now + DAY / 2);
        if (to <= from) throw new ApiError(400, "RANGE_INVALID", "sg.ui.error.something.wrong", "to must be after from");
        if (to - from > 8 * DAY) throw new ApiError(400, "RANGE_TOO_LONG", "sg.ui.error.something.wrong", "At most 8 days at once");
        List<JsonObject> out = new ArrayList<>();
        for (String id : channelIds) {
            channel(id);
            JsonObject o = new JsonObject();
            o.addProperty("channelId", id);
            o.addProperty("from", Store.iso(from));
            o.addProperty("to", Store.iso(to));
            JsonArray assets = new JsonArray();
            for (JsonObject p : store.programmes(id, from, to)) assets.add(wire.asset(p, c.user, c.lang()));
            o.add("assets", assets);
            out.add(o);
        }
        return out;
    }

    private Object epgMany(Call c) {
        List<String> ids = c.param("channels") == null ? new ArrayList<>(store.channels.keySet()) : List.of(c.param("channels").split(","));
        JsonObject o = new JsonObject();
        JsonArray schedule = new JsonArray();
        epg(c, ids).forEach(schedule::add);
        o.add("schedule", schedule);
        return o;
    }

    // ---- favourites, bookmarks ----

    private void checkIds(Call c, List<String> ids) {
        for (String id : ids) item(c, id);
    }

    private Object updateFavourites(Call c) {
        List<String> insert = AuthRoutes.ids(c.json().get("insert")), delete = AuthRoutes.ids(c.json().get("delete"));
        if (insert.isEmpty() && delete.isEmpty()) throw new ApiError(400, "NOTHING_TO_UPDATE", "sg.ui.error.something.wrong", "insert or delete is required");
        checkIds(c, insert);
        synchronized (c.user) {
            c.user.favourites.removeAll(delete);
            for (String id : insert) if (!c.user.favourites.contains(id)) c.user.favourites.add(id);
        }
        server.messageQueue.notify(c.user.id, "FAVOURITES");
        return Store.array(c.user.favourites);
    }

    private Object updateBookmarks(Call c) {
        List<String> insert = AuthRoutes.ids(c.json().get("insert")), delete = AuthRoutes.ids(c.json().get("delete"));
        checkIds(c, insert);
        c.user.bookmarks.removeAll(delete);
        c.user.bookmarks.addAll(insert);
        return Store.array(c.user.bookmarks);
    }

    private Object deleteBookmarks(Call c) {
        delete(c, c.user.bookmarks);
        return Store.array(c.user.bookmarks);
    }

    /** Deletes ?ids=a,b (or a JSON list body) from the set; unknown ids are a 404. */
    private Object delete(Call c, java.util.Collection<String> set) {
        List<String> ids = c.param("ids") != null ? List.of(c.param("ids").split(",")) : AuthRoutes.ids(c.body);
        if (ids.isEmpty()) throw new ApiError(400, "IDS_MISSING", "sg.ui.error.something.wrong", "ids are required");
        for (String id : ids) if (!set.contains(id)) throw new ApiError(404, "ID_UNKNOWN", "sg.ui.error.not_found", "No such id " + id);
        set.removeAll(ids);
        JsonObject o = new JsonObject();
        o.add("deleted", Store.array(ids));
        return o;
    }

    private static JsonArray values(java.util.Collection<JsonObject> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    // ---- reminders and recordings (on programmes) ----

    private JsonObject programme(Call c) {
        String id = c.field("assetId");
        JsonObject p = id == null ? null : store.programme(id);
        if (p == null) throw new ApiError(404, "PROGRAMME_UNKNOWN", "sg.ui.error.not_found", "No such programme " + id);
        return p;
    }

    private Object addReminder(Call c) {
        JsonObject p = programme(c);
        long start = p.get("startMillis").getAsLong();
        if (start <= System.currentTimeMillis()) throw new ApiError(400, "PROGRAMME_STARTED", "sg.ui.error.something.wrong", "The programme already started");
        JsonObject r = new JsonObject();
        r.addProperty("id", p.get("id").getAsString());
        r.addProperty("assetId", p.get("id").getAsString());
        r.addProperty("channelId", p.get("channelId").getAsString());
        r.addProperty("title", p.get("title").getAsString());
        r.addProperty("start", Store.iso(start));
        c.user.reminders.put(p.get("id").getAsString(), r);
        return r;
    }

    private JsonObject recording(JsonObject p, boolean series) {
        JsonObject r = new JsonObject();
        String id = "rec-" + p.get("id").getAsString();
        r.addProperty("id", id);
        r.addProperty("type", "PVR");
        r.addProperty("recordedId", p.get("id").getAsString());
        for (String k : new String[] {"title", "desc", "channelId", "startMillis", "endMillis", "genres", "seriesId"}) {
            if (p.has(k)) r.add(k, p.get(k));
        }
        r.addProperty("series", series);
        r.addProperty("protected", false);
        return r;
    }

    private void status(JsonObject r) {
        long now = System.currentTimeMillis();
        r.addProperty("status", now < r.get("startMillis").getAsLong() ? "scheduled" : now < r.get("endMillis").getAsLong() ? "recording" : "recorded");
    }

    private Object recordings(Call c) {
        c.user.recordings.values().forEach(this::status);
        List<JsonObject> list = new ArrayList<>(c.user.recordings.values());
        list.sort(Comparator.comparingLong(r -> r.get("startMillis").getAsLong()));
        return wire.list(list, c.intParam("from", 0), c.intParam("limit", 100), true, c.user, c.lang());
    }

    /** Records a programme (or every airing of its series in the guide window) on channels that allow it. */
    private Object record(Call c) {
        JsonObject p = programme(c);
        JsonObject ch = store.channels.get(p.get("channelId").getAsString());
        if (!ch.get("npvr").getAsBoolean()) throw new ApiError(403, "NPVR_NOT_ALLOWED", "sg.ui.action.disabled", "This channel can't be recorded");
        if (!store.entitled(c.user, ch)) throw new ApiError(403, "NOT_ENTITLED", "sg.ui.error.not_entitled", "Not entitled");
        long now = System.currentTimeMillis();
        if (p.get("endMillis").getAsLong() < now - ch.get("replayExpiry").getAsLong() * 3_600_000L) {
            throw new ApiError(400, "PROGRAMME_EXPIRED", "sg.ui.error.something.wrong", "Too late to record");
        }
        boolean series = "true".equals(c.field("series")) && p.has("seriesId");
        List<JsonObject> targets = new ArrayList<>();
        if (series) {
            for (JsonObject x : store.programmes(ch.get("id").getAsString(), p.get("startMillis").getAsLong(), now + 7 * DAY)) {
                if (x.has("seriesId") && x.get("seriesId").equals(p.get("seriesId"))) targets.add(x);
            }
        } else {
            targets.add(p);
        }
        JsonArray made = new JsonArray();
        for (JsonObject x : targets) {
            JsonObject r = recording(x, series);
            status(r);
            c.user.recordings.putIfAbsent(r.get("id").getAsString(), r);
            made.add(wire.asset(c.user.recordings.get(r.get("id").getAsString()), c.user, c.lang()));
        }
        JsonObject o = new JsonObject();
        o.add("assets", made);
        return o;
    }

    private Object updateRecording(Call c) {
        JsonObject r = c.user.recordings.get(c.var("id"));
        if (r == null) throw new ApiError(404, "RECORDING_UNKNOWN", "sg.ui.error.not_found", "No such recording");
        if (c.json().has("protected")) r.addProperty("protected", c.json().get("protected").getAsBoolean());
        status(r);
        return wire.asset(r, c.user, c.lang());
    }

    private Object unfollow(Call c) {
        long now = System.currentTimeMillis();
        List<String> gone = new ArrayList<>();
        c.user.recordings.values().removeIf(r -> {
            boolean drop = r.get("series").getAsBoolean() && r.has("seriesId") && r.get("seriesId").getAsString().equals(c.var("id"))
                    && r.get("startMillis").getAsLong() > now;
            if (drop) gone.add(r.get("id").getAsString());
            return drop;
        });
        JsonObject o = new JsonObject();
        o.add("deleted", Store.array(gone));
        return o;
    }

    // ---- stop markers ----

    JsonObject setMarker(Store.User u, String id, JsonObject body) {
        if (store.anything(u, id) == null) throw new ApiError(404, "ASSET_UNKNOWN", "sg.ui.error.not_found", "No such asset " + id);
        if (!body.has("position")) throw new ApiError(400, "POSITION_MISSING", "sg.ui.error.something.wrong", "position is required");
        JsonObject a = store.anything(u, id);
        int position = body.get("position").getAsInt();
        int duration = body.has("duration") ? body.get("duration").getAsInt() : a.has("duration") ? a.get("duration").getAsInt() : 0;
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("position", position);
        m.addProperty("duration", duration);
        m.addProperty("finished", (body.has("finished") && body.get("finished").getAsBoolean()) || (duration > 0 && position >= duration * 0.95));
        if (body.has("type")) m.add("type", body.get("type"));
        if (a.has("seriesId")) m.add("seriesId", a.get("seriesId"));
        m.addProperty("updated", Store.iso(System.currentTimeMillis()));
        u.markers.put(id, m);
        return m;
    }

    private Object markers(Call c) {
        JsonObject o = new JsonObject();
        o.add("markers", values(c.user.markers.values()));
        return o;
    }

    private Object marker(Call c) {
        JsonObject m = c.user.markers.get(c.var("id"));
        if (m == null) throw new ApiError(404, "MARKER_UNKNOWN", "sg.ui.error.not_found", "No stop marker for " + c.var("id"));
        return m;
    }

    /** Batch: {delete:[ids], deleteSeries:[series ids], update:{id, position, duration, finished}} → {created}. */
    private Object updateMarkers(Call c) {
        JsonObject body = c.json();
        List<String> delete = AuthRoutes.ids(body.get("delete")), deleteSeries = AuthRoutes.ids(body.get("deleteSeries"));
        c.user.markers.keySet().removeAll(delete);
        c.user.markers.values().removeIf(m -> m.has("seriesId") && deleteSeries.contains(m.get("seriesId").getAsString()));
        boolean created = false;
        if (body.has("update") && body.get("update").isJsonObject()) {
            JsonObject u = body.getAsJsonObject("update");
            created = !c.user.markers.containsKey(u.get("id").getAsString());
            setMarker(c.user, u.get("id").getAsString(), u);
        }
        JsonObject o = new JsonObject();
        o.addProperty("created", created);
        o.addProperty("count", c.user.markers.size());
        return o;
    }

    // ---- inbox ----

    private Object inbox(Call c) {
        JsonArray list = new JsonArray();
        int unread = 0;
        for (JsonElement e : store.site.getAsJsonArray("inbox")) {
            JsonObject m = e.getAsJsonObject();
            if (!Store.strings(m, "for").contains(c.user.type)) continue;
            JsonObject out = new JsonObject();
            String id = m.get("id").getAsString();
            out.addProperty("id", id);
            out.addProperty("title", store.t(c.lang(), m.get("title").getAsString(), Store.iso(store.trialEnd(c.user)).substring(0, 10)));
            out.addProperty("created", Store.iso(store.startedAt));
            boolean read = c.user.readMessages.contains(id);
            out.addProperty("read", read);
            if (!read) unread++;
            list.add(out);
        }
        JsonObject o = new JsonObject();
        o.add("messages", list);
        o.addProperty("unread", unread);
        return o;
    }

    private Object readMessage(Call c) {
        boolean known = false;
        for (JsonElement e : store.site.getAsJsonArray("inbox")) known |= e.getAsJsonObject().get("id").getAsString().equals(c.var("id"));
        if (!known) throw new ApiError(404, "MESSAGE_UNKNOWN", "sg.ui.error.not_found", "No such message");
        c.user.readMessages.add(c.var("id"));
        return inbox(c);
    }
}
