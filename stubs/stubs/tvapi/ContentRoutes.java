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
import java.util.Map;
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
        server.route("GET", "pages/{name}", false, this::page);
        server.route("GET", "v1/assets/{id}", true, c -> wire.asset(item(c, c.var("id")), c.user, c.lang()));
        server.route("GET", "v1/assets/{id}/next", true, this::nextAssets);
        server.route("GET", "v1/assets/{id}/binge", true, this::binge);
        server.route("GET", "v1/assets/{id}/rows", true, c -> {
            c.params.put("assetId", c.var("id"));
            return rows(c, c.param("collection") != null ? c.param("collection") : "episodes");
        });
        server.route("GET", "v1/search", true, this::search);
        server.route("GET", "v1/search/rows", true, this::searchRows);
        server.route("GET", "v1/collections/{name}/rows", true, c -> rows(c, c.var("name")));
        server.route("GET", "v1/collections/assets", true, this::collectionAssets);
        server.route("GET", "v1/library/{name}/rows", true, c -> rows(c, c.var("name")));
        server.route("GET", "v1/pages/{name}", true, this::discovery);
        server.route("GET", "v1/channels", true, this::bouquet);
        server.route("GET", "v1/channels/{id}", true, c -> wire.asset(channel(c.var("id")), c.user, c.lang()));
        server.route("GET", "v1/services/count", true, this::servicesCount);
        server.route("GET", "v1/epg", true, this::epgMany);
        server.route("GET", "v1/favourites", true, c -> Store.array(c.user.favourites));
        server.route("POST", "v1/favourites", true, this::updateFavourites);
        server.route("GET", "v1/bookmarks", true, this::bookmarks);
        server.route("POST", "v1/bookmarks", true, this::addBookmarks);
        server.route("POST", "v1/bookmarks/delete", true, c -> notifying(c, "STOP_MARKERS", delete(c, c.user.markers.keySet())));
        server.route("GET", "v1/reminders", true, c -> values(c.user.reminders.values()));
        server.route("GET", "v1/reminders/{id}", true, this::reminder);
        server.route("POST", "v1/reminders", true, c -> notifying(c, "REMINDERS", addReminder(c)));
        server.route("POST", "v1/reminders/delete", true, c -> notifying(c, "REMINDERS", delete(c, c.user.reminders.keySet())));
        server.route("GET", "v1/recordings", true, this::recordings);
        server.route("GET", "v1/recordings/{id}", true, this::recordingState);
        server.route("POST", "v1/recordings", true, c -> notifying(c, "RECORDINGS", updateRecordings(c)));
        server.route("DELETE", "v1/recordings/series/{id}", true, c -> notifying(c, "RECORDINGS", unfollow(c)));
        server.route("GET", "v1/stopmarkers", true, this::markers);
        server.route("GET", "v1/stopmarkers/{id}", true, this::marker);
        server.route("PUT", "v1/stopmarkers/{id}", true, c -> notifying(c, "STOP_MARKERS", setMarker(c.user, c.var("id"), c.json())));
        server.route("POST", "v1/stopmarkers", true, c -> notifying(c, "STOP_MARKERS", updateMarkers(c)));
        server.route("GET", "v1/inbox", true, this::inbox);
        server.route("POST", "v1/inbox/{id}/read", true, this::readMessage);
    }

    private Object translations(Call c) {
        String lang = c.var("lang").replace(".json", "");
        // The app asks with its locale ("en_US"); a language held without a country serves it too.
        if (!store.translations.has(lang)) lang = lang.split("[_-]")[0].toLowerCase(java.util.Locale.ROOT);
        if (!store.translations.has(lang) || !store.translations.get(lang).isJsonObject()) throw new ApiError(404, "LANGUAGE_UNKNOWN", "sg.ui.error.not_found", "No translations for " + lang);
        JsonObject t = store.translations.getAsJsonObject(lang).deepCopy();
        // The brand's web pages that the app opens from the translations (FAQ, my account) are pages of this server.
        for (String page : new String[] {"faq", "myAccount"}) t.addProperty("sg.ui.sso.url." + page, server.baseUrl() + "pages/" + page + "?lang=" + lang);
        return t;
    }

    /** A brand or operator web page (FAQ, my account, privacy, purchase terms): its title and text from the translations. */
    private Object page(Call c) {
        String name = c.var("name");
        String key = Map.of("faq", "sg.ui.settings.faq", "myAccount", "sg.ui.settings.support",
                "privacy", "sg.ui.settings.privacy.policy", "iapTnc", "sg.ui.inapppurchase.terms").get(name);
        if (key == null) throw new ApiError(404, "PAGE_UNKNOWN", "sg.ui.error.not_found", "No such page " + name);
        String lang = store.translations.has(c.param("lang")) ? c.param("lang") : "en";
        JsonObject t = store.translations.getAsJsonObject(lang);
        String title = t.has(key) ? t.get(key).getAsString() : name;
        String html = "<!doctype html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        return TvApiServer.Reply.of(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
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

    /** Channels as the bouquet list, in the client's BouquetChannelResponse shape: {channel: asset, available}. */
    private Object bouquet(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject ch : channels()) {
            JsonObject o = new JsonObject();
            o.add("channel", wire.asset(ch, c.user, c.lang()));
            o.addProperty("available", store.entitled(c.user, ch));
            list.add(o);
        }
        return list;
    }

    /** How many of ?ids= (all channels when absent) the user may watch. */
    private Object servicesCount(Call c) {
        List<String> ids = c.param("ids") == null || c.param("ids").isBlank() ? new ArrayList<>(store.channels.keySet()) : List.of(c.param("ids").split(","));
        JsonObject o = new JsonObject();
        o.addProperty("count", ids.stream().filter(id -> store.entitled(c.user, store.anything(c.user, id))).count());
        o.addProperty("total", ids.size());
        return o;
    }

    // ---- search, collections, pages ----

    private String query(Call c) {
        String q = c.param("query") != null ? c.param("query") : c.param("q");
        q = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) throw new ApiError(400, "QUERY_MISSING", "sg.ui.error.no_content", "query is required");
        return q;
    }

    /** Channels, catalogue (no trailers) and the next day's programmes whose title, text, genre or credits hold q. */
    private List<JsonObject> hits(String q) {
        List<JsonObject> hits = new ArrayList<>();
        List<JsonObject> pool = new ArrayList<>(channels());
        for (JsonObject a : store.assets.values()) if (!"TRAILER".equals(a.get("type").getAsString())) pool.add(a);
        long now = System.currentTimeMillis();
        for (String ch : store.channels.keySet()) pool.addAll(store.programmes(ch, now, now + DAY));
        for (JsonObject a : pool) if (matches(a, q)) hits.add(a);
        return hits;
    }

    private Object search(Call c) {
        // The rows of a page ask for their items here with the row's query (collection name[:genre][@assetId]).
        if (store.site.getAsJsonObject("collections").has(query(c).split("@", 2)[0].split(":", 2)[0])) return collectionAssets(c);
        return wire.list(hits(query(c)), c.intParam("from", 0), c.intParam("limit", 20), null, c.user, c.lang());
    }

    /**
     * Search results as rows, one per kind (CHANNEL, VOD, VOD_SERIES, EPG); ?category= keeps one kind, or, when it
     * names a credit role (director, actor), searches the catalogue by that field: the titles crediting the query.
     */
    private Object searchRows(Call c) {
        String category = c.param("category");
        boolean byRole = category != null && !List.of("CHANNEL", "VOD", "VOD_SERIES", "EPG").contains(category.toUpperCase(Locale.ROOT));
        List<JsonObject> hits = byRole ? credited(query(c), category) : hits(query(c));
        JsonArray rows = new JsonArray();
        for (String type : new String[] {"CHANNEL", "VOD", "VOD_SERIES", "EPG"}) {
            if (category != null && !byRole && !category.equalsIgnoreCase(type)) continue;
            List<JsonObject> part = new ArrayList<>();
            for (JsonObject a : hits) if (a.get("type").getAsString().equals(type)) part.add(a);
            if (part.isEmpty()) continue;
            JsonObject row = wire.list(part, 0, c.intParam("limit", 20), null, c.user, c.lang());
            row.addProperty("key", "search-" + type.toLowerCase(Locale.ROOT));
            row.addProperty("name", "search");
            row.addProperty("label", "sg.ui.collection.search");
            row.addProperty("title", store.t(c.lang(), "sg.ui.collection.search") + " · " + type.toLowerCase(Locale.ROOT));
            row.add("labelParams", new JsonArray());
            row.addProperty("query", "search:" + query(c));
            row.addProperty("imageType", "CHANNEL".equals(type) ? "landscape" : "portrait");
            rows.add(row);
        }
        return rows;
    }

    /** Catalogue titles with a credit in [role] whose name holds q. */
    private List<JsonObject> credited(String q, String role) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.assets.values()) {
            if (!a.has("credits")) continue;
            for (JsonElement cr : a.getAsJsonArray("credits")) {
                JsonObject credit = cr.getAsJsonObject();
                if (credit.get("role").getAsString().equalsIgnoreCase(role) && credit.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    out.add(a);
                    break;
                }
            }
        }
        return out;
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
            case "recordings": { // by the time they air, as the recordings list
                List<JsonObject> recordings = items(c, u.recordings.keySet());
                recordings.sort(Comparator.comparingLong(r -> r.get("startMillis").getAsLong()));
                return recordings;
            }
            case "rented": case "library": return out;
            case "navs":
                for (JsonElement n : store.site.getAsJsonArray("navs")) out.add(n.getAsJsonObject());
                return out;
            case "stopmarkers": case "bookmarks": {
                List<JsonObject> markers = new ArrayList<>(u.markers.values());
                markers.sort(Comparator.comparingLong((JsonObject m) -> m.get("updated").getAsLong()).reversed());
                for (JsonObject m : markers) if (!m.get("finished").getAsBoolean()) out.addAll(items(c, List.of(m.get("assetId").getAsString())));
                return out;
            }
            case "episodes": {
                if (store.anything(u, need(assetId)) == null) {
                    // A programme series (a schedule slot's seriesId): its airings from a week back to a week ahead
                    long now = System.currentTimeMillis();
                    for (String ch : store.channels.keySet()) {
                        for (JsonObject p : store.programmes(ch, now - 7 * DAY, now + 7 * DAY)) {
                            if (p.has("seriesId") && p.get("seriesId").getAsString().equals(assetId)) out.add(p);
                        }
                    }
                    if (out.isEmpty()) throw new ApiError(404, "ASSET_UNKNOWN", "sg.ui.error.not_found", "No such asset " + assetId);
                    return out;
                }
                JsonObject a = item(c, need(assetId));
                String series = a.has("seriesId") ? a.get("seriesId").getAsString() : a.get("id").getAsString();
                return store.episodes(series);
            }
            case "related": {
                JsonObject a = item(c, need(assetId));
                List<String> genres = Store.strings(a, "genres");
                // The asset's own trailers come first
                for (JsonObject x : store.assets.values()) {
                    if (x.has("trailerOf") && x.get("trailerOf").equals(a.get("id"))) out.add(x);
                }
                for (JsonObject x : store.assets.values()) {
                    if (x != a && !x.has("seriesId") && !"TRAILER".equals(x.get("type").getAsString())
                            && Store.strings(x, "genres").stream().anyMatch(genres::contains)) out.add(x);
                }
                if ("EPG".equals(a.get("type").getAsString())) {
                    // A programme: also the next day's other airings of its genres
                    long now = System.currentTimeMillis();
                    for (String ch : store.channels.keySet()) for (JsonObject p : store.programmes(ch, now, now + DAY)) {
                        if (!p.get("title").equals(a.get("title")) && Store.strings(p, "genres").stream().anyMatch(genres::contains)) out.add(p);
                    }
                }
                return out;
            }
            default:
                List<String> types = Store.strings(def, "types");
                for (JsonObject x : store.assets.values()) {
                    if (!types.contains(x.get("type").getAsString())) continue;
                    if (def.has("noEpisodes") && x.has("seriesId")) continue;
                    if (x.has("short") != def.has("shorts")) continue;
                    if (def.has("genre") && !Store.strings(x, "genres").contains(def.get("genre").getAsString())) continue;
                    out.add(x);
                }
                sort(out, c.param("sort") != null ? c.param("sort") : def.has("sort") ? def.get("sort").getAsString() : "title");
                return out;
        }
    }

    private String source(String collection) {
        JsonObject def = store.site.getAsJsonObject("collections").getAsJsonObject(collection);
        return def != null && def.has("source") ? def.get("source").getAsString() : "query";
    }

    private static String season(JsonObject episode) {
        return episode.has("seriesSeason") ? episode.get("seriesSeason").getAsString() : "";
    }

    /** The kind of list the user deletes from (a DeletableType's name), or null. */
    private static String deletable(JsonObject def) {
        return def.has("deletable") ? def.get("deletable").getAsString() : null;
    }

    private static boolean library(JsonObject def) {
        return def.has("source") && "library".equals(def.get("source").getAsString());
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

    /** A collection row: {key, name, title, label, query, imageType, assets, nextAsset, total, deletable, …}. */
    private JsonObject row(Call c, String name, String genre, List<JsonObject> items, int limit) {
        JsonObject def = store.site.getAsJsonObject("collections").getAsJsonObject(name);
        JsonObject row = wire.list(items, 0, limit, deletable(def), c.user, c.lang());
        String query = name + (genre == null ? "" : ":" + genre) + (c.param("assetId") == null ? "" : "@" + c.param("assetId"));
        row.addProperty("key", query);
        row.addProperty("name", name);
        row.addProperty("label", def.get("label").getAsString());
        row.add("labelParams", new JsonArray());
        row.addProperty("title", genre != null ? store.assetsDoc.getAsJsonObject("genres").getAsJsonObject(genre).get(store.lang(c.lang())).getAsString()
                : store.t(c.lang(), def.get("label").getAsString()));
        row.addProperty("query", query);
        row.addProperty("imageType", "channels".equals(def.has("source") ? def.get("source").getAsString() : "") ? "landscape" : "portrait");
        if (library(def)) {
            // A library's row names the library the client opens: its rows come from library/{name}/rows.
            JsonObject collection = new JsonObject();
            collection.addProperty("name", name);
            collection.addProperty("imageType", "portrait");
            if (def.has("grouping")) collection.add("grouping", def.get("grouping"));
            row.add("collection", collection);
        } else if (deletable(def) == null) {
            // "All" opens the row's whole list (a deletable row's own "All" keeps its kind)
            JsonObject more = new JsonObject();
            more.addProperty("title", row.get("title").getAsString());
            more.addProperty("label", "sg.ui.action.all");
            more.addProperty("same", true);
            row.add("more", more);
        }
        return row;
    }

    /** Rows of a page, library or single collection; group=genre splits a collection into a row per genre. */
    private JsonArray rows(Call c, String name) {
        int limit = c.intParam("limit", 20);
        // An owner's part of a library (library.owner): the library's rows with that owner's titles only
        String[] lib = name.split("\\.", 2);
        String owner = lib.length > 1 && store.site.getAsJsonObject("libraries").has(lib[0]) ? lib[1] : null;
        if (owner != null) name = lib[0];
        List<String> names = new ArrayList<>();
        if (store.site.getAsJsonObject("pages").has(name)) names.addAll(Store.strings(store.site.getAsJsonObject("pages"), name));
        else if (store.site.getAsJsonObject("libraries").has(name)) names.addAll(Store.strings(store.site.getAsJsonObject("libraries"), name));
        else names.add(name);
        JsonArray rows = new JsonArray();
        for (String n : names) {
            List<JsonObject> items = collection(c, n, c.param("assetId"));
            if (owner != null) {
                items.removeIf(a -> !owner.equals(ownerOf(a)));
                if (!items.isEmpty()) rows.add(ownerRow(row(c, n, null, items, limit), n, owner));
                continue;
            }
            if ("genre".equals(c.param("group"))) {
                for (String g : store.assetsDoc.getAsJsonObject("genres").keySet()) {
                    List<JsonObject> part = new ArrayList<>();
                    for (JsonObject a : items) if (Store.strings(a, "genres").contains(g)) part.add(a);
                    if (!part.isEmpty()) rows.add(row(c, n, g, part, limit));
                }
            } else if ("episodes".equals(source(n)) && !items.isEmpty()) {
                // A series' episodes: a row per season, titled with the season's number
                List<String> seasons = new ArrayList<>();
                for (JsonObject a : items) if (!seasons.contains(season(a))) seasons.add(season(a));
                for (String s : seasons) {
                    List<JsonObject> part = new ArrayList<>();
                    for (JsonObject a : items) if (season(a).equals(s)) part.add(a);
                    JsonObject row = row(c, n, null, part, limit);
                    String query = n + ":" + s + "@" + c.param("assetId");
                    row.addProperty("key", query);
                    row.addProperty("query", query);
                    if (!s.isEmpty()) {
                        row.addProperty("title", s);
                        row.addProperty("label", "");
                    }
                    rows.add(row);
                }
            } else if (!items.isEmpty() || names.size() == 1 || library(store.site.getAsJsonObject("collections").getAsJsonObject(n))) {
                rows.add(row(c, n, null, items, limit));
            }
        }
        JsonObject def = store.site.getAsJsonObject("collections").getAsJsonObject(name);
        if (owner == null && def != null && def.has("grouping") && def.get("grouping").toString().contains("\"owner\"")) {
            // Grouped by owner: a row for each owner with titles here, opening that owner's part of the library
            List<JsonObject> all = titles(c, names);
            for (JsonElement e : store.assetsDoc.getAsJsonArray("owners")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                List<JsonObject> items = new ArrayList<>(all);
                items.removeIf(a -> !id.equals(ownerOf(a)));
                if (items.isEmpty()) continue;
                JsonObject row = ownerRow(row(c, name, null, items, limit), name, id);
                row.addProperty("title", e.getAsJsonObject().get("name").getAsString());
                row.getAsJsonObject("collection").addProperty("name", name + "." + id);
                row.getAsJsonObject("collection").remove("grouping");
                rows.add(row);
            }
        }
        return rows;
    }

    /** The titles of the named collections, each once (a library's rows). */
    private List<JsonObject> titles(Call c, List<String> names) {
        List<JsonObject> items = new ArrayList<>();
        for (String n : names) for (JsonObject a : collection(c, n, null)) if (!items.contains(a)) items.add(a);
        return items;
    }

    private static String ownerOf(JsonObject a) {
        return a.has("owner") ? a.get("owner").getAsString() : null;
    }

    /** A row narrowed to one owner's titles: its query (name/owner) asks for that owner's items only. */
    private static JsonObject ownerRow(JsonObject row, String name, String owner) {
        row.addProperty("key", name + "/" + owner);
        row.addProperty("query", name + "/" + owner);
        row.addProperty("owner", owner);
        return row;
    }

    /** A page of a row's items: ?query= is the row's query (name[:genre][@assetId]). */
    private Object collectionAssets(Call c) {
        String query = c.param("query") == null ? "" : c.param("query");
        if (query.startsWith("search:")) {
            c.params.put("query", query.substring(7));
            return search(c);
        }
        String[] own = query.split("/", 2);
        String[] at = own[0].split("@", 2);
        String[] parts = at[0].split(":", 2);
        List<JsonObject> items = store.site.getAsJsonObject("libraries").has(parts[0])
                ? titles(c, Store.strings(store.site.getAsJsonObject("libraries"), parts[0]))
                : collection(c, parts[0], at.length > 1 ? at[1] : null);
        if (own.length > 1) items.removeIf(a -> !own[1].equals(ownerOf(a)));
        if (parts.length > 1) items.removeIf(a -> "episodes".equals(source(parts[0])) ? !season(a).equals(parts[1]) : !Store.strings(a, "genres").contains(parts[1]));
        JsonObject def = store.site.getAsJsonObject("collections").getAsJsonObject(parts[0]);
        return wire.list(items, c.intParam("from", 0), c.intParam("limit", 20), deletable(def), c.user, c.lang());
    }

    private Object discovery(Call c) {
        if (!store.site.getAsJsonObject("pages").has(c.var("name"))) {
            throw new ApiError(404, "PAGE_UNKNOWN", "sg.ui.error.not_found", "No such page " + c.var("name"));
        }
        JsonObject page = new JsonObject();
        page.addProperty("name", c.var("name"));
        JsonArray rows = rows(c, c.var("name"));
        page.add("rows", rows);
        JsonObject titles = store.site.getAsJsonObject("titleRows");
        if (titles != null && titles.has(c.var("name")) && rows.size() > 0) {
            // The page's head: its title, description, the images of an asset, over the page's first row that has titles
            JsonObject def = titles.getAsJsonObject(c.var("name")), head = new JsonObject(), first = rows.get(0).getAsJsonObject();
            for (JsonElement r : rows) if (r.getAsJsonObject().getAsJsonArray("assets").size() > 0) { first = r.getAsJsonObject(); break; }
            head.add("title", def.get("title"));
            head.add("description", def.get("description"));
            head.add("images", wire.images(def.get("imagesOf").getAsString()));
            head.add("firstRow", first);
            page.add("titleRow", head);
        }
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
        return wire.list(next, 0, c.intParam("limit", 10), null, c.user, c.lang());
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
        if (next == null) throw new ApiError(404, "NO_NEXT_EPISODE", "sg.ui.error.not_found", "No next episode after " + c.var("id"));
        o.addProperty("hasNext", true);
        o.add("nextAsset", wire.asset(next, c.user, c.lang()));
        o.addProperty("showAt", Math.max(0, a.get("duration").getAsInt() - 30));
        o.addProperty("countdown", 10);
        String playlist = c.param("playlist") != null ? c.param("playlist") : c.param("playlistId");
        if (playlist != null) o.addProperty("playlist", playlist);
        return o;
    }

    // ---- EPG ----

    /** ?ids= channels (or a programme's channel), from/to in epoch seconds (or ISO) → {"channels":[{id, epg:{assets:[…]}}]}. */
    private Object epgMany(Call c) {
        List<String> ids = new ArrayList<>();
        if (c.param("ids") == null || c.param("ids").isBlank()) ids.addAll(store.channels.keySet());
        else for (String id : c.param("ids").split(",")) {
            JsonObject p = store.channels.containsKey(id) ? null : store.programme(id);
            ids.add(p != null ? p.get("channelId").getAsString() : id);
        }
        long now = System.currentTimeMillis();
        long from = Store.time(c.param("from"), now - DAY / 4), to = Store.time(c.param("to"), now + DAY / 2);
        if (to <= from) throw new ApiError(400, "RANGE_INVALID", "sg.ui.error.something.wrong", "to must be after from");
        if (to - from > 8 * DAY) throw new ApiError(400, "RANGE_TOO_LONG", "sg.ui.error.something.wrong", "At most 8 days at once");
        JsonArray channels = new JsonArray();
        for (String id : ids) {
            channel(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("from", from / 1000);
            o.addProperty("to", to / 1000);
            List<JsonObject> programmes = store.programmes(id, from, to);
            o.add("epg", wire.list(programmes, 0, programmes.size(), null, c.user, c.lang()));
            channels.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("channels", channels);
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
        return true;
    }

    /** Bookmarks are the resume points not watched to the end: [{id, assetId, position, duration}]. */
    /** Tells the user's message-queue connections that [source] changed; the answer passes through. */
    private Object notifying(Call c, String source, Object answer) {
        server.messageQueue.notify(c.user.id, source);
        return answer;
    }

    /** Bookmarks {"ids":[…]}: a resume point at the start of each asset that has none yet. */
    private Object addBookmarks(Call c) {
        List<String> ids = AuthRoutes.ids(c.json().get("ids"));
        if (ids.isEmpty()) throw new ApiError(400, "IDS_MISSING", "sg.ui.error.something.wrong", "ids are required");
        JsonObject start = new JsonObject();
        start.addProperty("position", 0);
        for (String id : ids) if (!c.user.markers.containsKey(id)) setMarker(c.user, id, start);
        return notifying(c, "STOP_MARKERS", true);
    }

    private Object bookmarks(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject m : c.user.markers.values()) {
            if (m.get("finished").getAsBoolean()) continue;
            JsonObject b = new JsonObject();
            for (String k : new String[] {"id", "assetId", "position", "duration", "updated"}) b.add(k, m.get(k));
            list.add(b);
        }
        return list;
    }

    /** Deletes {"ids":[…]} (or ?ids=a,b) from the set; an unknown id is a 404. */
    private Object delete(Call c, java.util.Collection<String> set) {
        List<String> ids = c.param("ids") != null ? List.of(c.param("ids").split(",")) : AuthRoutes.ids(c.json().get("ids"));
        if (ids.isEmpty()) throw new ApiError(400, "IDS_MISSING", "sg.ui.error.something.wrong", "ids are required");
        for (String id : ids) if (!set.contains(id)) throw new ApiError(404, "ID_UNKNOWN", "sg.ui.error.not_found", "No such id " + id);
        set.removeAll(ids);
        return true;
    }

    private static JsonArray values(java.util.Collection<JsonObject> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    // ---- reminders and recordings (on programmes) ----

    private JsonObject programme(String id) {
        JsonObject p = id == null ? null : store.programme(id);
        if (p == null) throw new ApiError(404, "PROGRAMME_UNKNOWN", "sg.ui.error.not_found", "No such programme " + id);
        return p;
    }

    private Object reminder(Call c) {
        JsonObject r = c.user.reminders.get(c.var("id"));
        if (r == null) throw new ApiError(404, "REMINDER_UNKNOWN", "sg.ui.error.not_found", "No reminder for " + c.var("id"));
        return r;
    }

    private Object addReminder(Call c) {
        JsonObject p = programme(c.field("assetId"));
        long start = p.get("startMillis").getAsLong();
        if (start <= System.currentTimeMillis()) throw new ApiError(400, "PROGRAMME_STARTED", "sg.ui.error.something.wrong", "The programme already started");
        JsonObject r = new JsonObject();
        r.addProperty("id", p.get("id").getAsString());
        r.addProperty("assetId", p.get("id").getAsString());
        r.addProperty("channelId", p.get("channelId").getAsString());
        r.addProperty("title", p.get("title").getAsString());
        r.addProperty("start", start / 1000);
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

    /** The recording's state fields: {id, assetId, channelId, start, end (epoch ms, as the client's recordings compare them with programmes), status, series}. */
    private JsonObject state(JsonObject r) {
        long now = System.currentTimeMillis(), start = r.get("startMillis").getAsLong(), end = r.get("endMillis").getAsLong();
        JsonObject s = new JsonObject();
        s.add("id", r.get("id"));
        s.add("assetId", r.has("recordedId") ? r.get("recordedId") : r.get("id"));
        s.add("channelId", r.get("channelId"));
        s.addProperty("start", start);
        s.addProperty("end", end);
        s.addProperty("status", !r.has("recordedId") ? "none" : now < start ? "scheduled" : now < end ? "recording" : "recorded");
        s.addProperty("series", r.has("series") && r.get("series").getAsBoolean());
        return s;
    }

    /** {"recordings":[asset + state], "scheduledSeries":[{seriesTitle, seriesId}], "maxDuration", "usedDuration"} (seconds). */
    private Object recordings(Call c) {
        List<JsonObject> list = new ArrayList<>(c.user.recordings.values());
        list.sort(Comparator.comparingLong(r -> r.get("startMillis").getAsLong()));
        JsonArray out = new JsonArray();
        JsonArray series = new JsonArray();
        List<String> seen = new ArrayList<>();
        long used = 0;
        for (JsonObject r : list) {
            JsonObject a = wire.asset(r, c.user, c.lang());
            state(r).entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
            out.add(a);
            used += (r.get("endMillis").getAsLong() - r.get("startMillis").getAsLong()) / 1000;
            if (r.get("series").getAsBoolean() && !seen.contains(r.get("seriesId").getAsString())) {
                seen.add(r.get("seriesId").getAsString());
                JsonObject s = new JsonObject();
                s.add("seriesId", r.get("seriesId"));
                s.add("seriesTitle", r.get("title"));
                series.add(s);
            }
        }
        JsonObject o = new JsonObject();
        o.add("recordings", out);
        o.add("scheduledSeries", series);
        o.addProperty("maxDuration", store.config("recordingQuotaHours") * 3600);
        o.addProperty("usedDuration", used);
        return o;
    }

    /** GET recordings/{id}: a recording or programme id → its state ("none" when not recorded). */
    private Object recordingState(Call c) {
        String id = c.var("id");
        JsonObject r = c.user.recordings.get(id.startsWith("rec-") ? id : "rec-" + id);
        if (r != null) return state(r);
        JsonObject p = programme(id);
        JsonObject s = state(p);
        s.addProperty("series", "true".equals(c.param("series")));
        return s;
    }

    /** {insert:[programme ids], delete:[ids], insertSeries:[programme ids], deleteSeries:[series ids]} → true. */
    private Object updateRecordings(Call c) {
        JsonObject body = c.json();
        List<String> insert = AuthRoutes.ids(body.get("insert")), insertSeries = AuthRoutes.ids(body.get("insertSeries"));
        List<String> delete = AuthRoutes.ids(body.get("delete")), deleteSeries = AuthRoutes.ids(body.get("deleteSeries"));
        if (insert.isEmpty() && insertSeries.isEmpty() && delete.isEmpty() && deleteSeries.isEmpty()) {
            throw new ApiError(400, "NOTHING_TO_UPDATE", "sg.ui.error.something.wrong", "Nothing to update");
        }
        for (String id : delete) {
            String key = id.startsWith("rec-") ? id : "rec-" + id;
            if (c.user.recordings.remove(key) == null) throw new ApiError(404, "RECORDING_UNKNOWN", "sg.ui.error.not_found", "No such recording " + id);
        }
        for (String s : deleteSeries) unfollow(c.user, s, false);
        for (String id : insert) record(c, programme(id), false);
        for (String id : insertSeries) record(c, programme(id), true);
        return true;
    }

    /** Records a programme (or every airing of its series in the next 7 days) on channels that allow it. */
    private void record(Call c, JsonObject p, boolean series) {
        JsonObject ch = store.channels.get(p.get("channelId").getAsString());
        if (!ch.get("npvr").getAsBoolean()) throw new ApiError(403, "NPVR_NOT_ALLOWED", "sg.ui.action.disabled", "This channel can't be recorded");
        if (!store.entitled(c.user, ch)) throw new ApiError(403, "NOT_ENTITLED", "sg.ui.error.not_entitled", "Not entitled");
        long now = System.currentTimeMillis();
        if (p.get("endMillis").getAsLong() < now - ch.get("replayExpiry").getAsLong() * 3_600_000L) {
            throw new ApiError(400, "PROGRAMME_EXPIRED", "sg.ui.error.something.wrong", "Too late to record");
        }
        if (series && !p.has("seriesId")) throw new ApiError(400, "NOT_A_SERIES", "sg.ui.error.something.wrong", "Not part of a series");
        List<JsonObject> targets = new ArrayList<>();
        if (series) {
            for (JsonObject x : store.programmes(ch.get("id").getAsString(), p.get("startMillis").getAsLong(), now + 7 * DAY)) {
                if (x.has("seriesId") && x.get("seriesId").equals(p.get("seriesId"))) targets.add(x);
            }
        } else {
            targets.add(p);
        }
        for (JsonObject x : targets) c.user.recordings.putIfAbsent("rec-" + x.get("id").getAsString(), recording(x, series));
    }

    /** Stops a series' recordings still to come, and with [all] those already made too. */
    private void unfollow(Store.User u, String seriesId, boolean all) {
        long now = System.currentTimeMillis();
        u.recordings.values().removeIf(r -> r.get("series").getAsBoolean() && r.has("seriesId")
                && r.get("seriesId").getAsString().equals(seriesId) && (all || r.get("startMillis").getAsLong() > now));
    }

    private Object unfollow(Call c) {
        unfollow(c.user, c.var("id"), true);
        return true;
    }

    // ---- stop markers ----

    /** Sets a resume point: {assetId, id, position, duration (s), type, finished, updated (epoch s), seriesId}. */
    JsonObject setMarker(Store.User u, String id, JsonObject body) {
        JsonObject a = store.anything(u, id);
        if (a == null) throw new ApiError(404, "ASSET_UNKNOWN", "sg.ui.error.not_found", "No such asset " + id);
        if (!body.has("position")) throw new ApiError(400, "POSITION_MISSING", "sg.ui.error.something.wrong", "position is required");
        int position = body.get("position").getAsInt();
        int duration = body.has("duration") ? body.get("duration").getAsInt() : a.has("duration") ? a.get("duration").getAsInt() : 0;
        JsonObject m = new JsonObject();
        m.addProperty("assetId", id);
        m.addProperty("id", id);
        m.addProperty("position", position);
        m.addProperty("duration", duration);
        m.addProperty("finished", (body.has("finished") && body.get("finished").getAsBoolean()) || (duration > 0 && position >= duration * 0.95));
        if (body.has("type")) m.add("type", body.get("type"));
        if (a.has("seriesId")) m.add("seriesId", a.get("seriesId"));
        m.addProperty("updated", System.currentTimeMillis() / 1000);
        u.markers.remove(id); // the list stays in update order, the newest last
        u.markers.put(id, m);
        return m;
    }

    private Object markers(Call c) {
        JsonObject o = new JsonObject();
        o.add("stopMarkers", values(c.user.markers.values()));
        return o;
    }

    private Object marker(Call c) {
        JsonObject m = c.user.markers.get(c.var("id"));
        if (m == null) throw new ApiError(404, "MARKER_UNKNOWN", "sg.ui.error.not_found", "No stop marker for " + c.var("id"));
        return m;
    }

    /** Batch: {delete:[ids], deleteSeries:[series ids], update:{id, position, duration, finished}} → {created: marker or null}. */
    private Object updateMarkers(Call c) {
        JsonObject body = c.json();
        List<String> delete = AuthRoutes.ids(body.get("delete")), deleteSeries = AuthRoutes.ids(body.get("deleteSeries"));
        c.user.markers.keySet().removeAll(delete);
        c.user.markers.values().removeIf(m -> m.has("seriesId") && deleteSeries.contains(m.get("seriesId").getAsString()));
        JsonObject o = new JsonObject();
        if (body.has("update") && body.get("update").isJsonObject()) {
            JsonObject u = body.getAsJsonObject("update");
            String id = u.has("id") ? u.get("id").getAsString() : u.get("assetId").getAsString();
            boolean created = !c.user.markers.containsKey(id);
            JsonObject m = setMarker(c.user, id, u);
            if (created) o.add("created", m);
        }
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
