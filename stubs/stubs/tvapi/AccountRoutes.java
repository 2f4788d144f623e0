// Local TV API server (stand-in for the app's backend): entitlements, rent with PIN (never paid), receipts, package
// offers, devices, members (profiles) with icons, settings, consents, parental PIN, push tokens and asset owners.
package stubs.tvapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import stubs.tvapi.TvApiServer.ApiError;
import stubs.tvapi.TvApiServer.Call;
import stubs.tvapi.TvApiServer.Reply;

final class AccountRoutes {

    private static final List<Integer> AGES = List.of(0, 6, 12, 16, 18);
    private final TvApiServer server;
    private final Store store;

    AccountRoutes(TvApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("GET", "v1/entitlements", true, this::entitlements);
        server.route("POST", "v1/assets/{id}/rent", true, this::rent);
        server.route("GET", "v1/receipts", true, c -> values(c.user.receipts));
        server.route("GET", "v1/products", true, this::products);
        server.route("GET", "v1/packages", true, this::packages);
        server.route("GET", "v1/devices", true, this::deviceList);
        server.route("POST", "v1/devices", true, this::updateDevices);
        server.route("GET", "v1/members", true, this::members);
        server.route("GET", "v1/members/icons", true, this::icons);
        server.route("POST", "v1/members", true, c -> member(c, null));
        server.route("PUT", "v1/members/{id}", true, c -> member(c, c.var("id")));
        server.route("DELETE", "v1/members/{id}", true, this::deleteMember);
        server.route("GET", "v1/settings", true, c -> settings(c.user));
        server.route("POST", "v1/settings", true, this::postSettings);
        server.route("GET", "v1/user/settings", true, this::userSettings);
        server.route("GET", "v1/consents", true, this::consents);
        server.route("PUT", "v1/consents/{id}", true, this::updateConsent);
        server.route("GET", "v1/settings/pin", true, c -> hasPin(c.user));
        server.route("POST", "v1/settings/pin", true, this::setPin);
        server.route("PUT", "v1/settings/pin", true, this::changePin);
        server.route("POST", "v1/settings/pin/check", true, c -> {
            checkPin(c.user, c.field("pin"));
            return true;
        });
        server.route("PUT", "v1/push/{sender}", true, this::registerPush);
        server.route("DELETE", "v1/push/{sender}", true, c -> {
            if (c.user.pushTokens.remove(c.var("sender")) == null) throw new ApiError(404, "PUSH_UNKNOWN", "sg.ui.error.not_found", "Not registered");
            return true;
        });
        server.route("GET", "v1/owners", true, this::owners);
    }

    private static JsonArray values(Map<String, JsonObject> map) {
        JsonArray a = new JsonArray();
        map.forEach((id, v) -> {
            JsonObject o = v.deepCopy();
            o.addProperty("id", id);
            a.add(o);
        });
        return a;
    }

    // ---- entitlements, rent, offers ----

    private Object entitlements(Call c) {
        Store.User u = c.user;
        boolean trialOver = store.trialOver(u);
        JsonObject o = new JsonObject();
        o.addProperty("type", trialOver ? "expired" : u.type);
        o.addProperty("isDemo", "demo".equals(u.type));
        o.addProperty("isPaying", "paying".equals(u.type));
        o.addProperty("isVoucher", false);
        o.addProperty("isTrial", "trial".equals(u.type) && !trialOver);
        o.addProperty("isFreeVision", false);
        if ("trial".equals(u.type)) o.addProperty("trialEnd", Store.iso(store.trialEnd(u)));
        List<String> offers = new ArrayList<>(store.products(u));
        offers.add("FREE");
        o.add("products", ids(store.products(u)));
        o.add("offers", ids(offers));
        List<String> ids = new ArrayList<>();
        for (JsonObject a : store.assets.values()) if (store.entitled(u, a)) ids.add(a.get("id").getAsString());
        for (JsonObject ch : store.channels.values()) if (store.entitled(u, ch)) ids.add(ch.get("id").getAsString());
        ids.addAll(store.products(u));
        o.add("entitlements", Store.array(ids));
        o.add("deals", new JsonArray());
        return o;
    }

    /** [{id}] of the names, as the client reads products and offers. */
    private static JsonArray ids(List<String> names) {
        JsonArray a = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n);
            a.add(o);
        }
        return a;
    }

    /**
     * Checks the rent (asset, TVOD deal, PIN, price) and records the order; no payment is ever taken or validated here,
     * so the order stays unpaid and grants nothing (402).
     */
    private Object rent(Call c) {
        Store.User u = c.user;
        JsonObject asset = store.asset(c.var("id"));
        if (asset == null) throw new ApiError(404, "ASSET_UNKNOWN", "sg.ui.error.not_found", "No such asset");
        if ("demo".equals(u.type)) throw new ApiError(403, "DEMO_USER", "sg.ui.vod.renting.not_allowed", "Demo accounts can't rent");
        JsonObject deal = null;
        for (JsonElement d : asset.getAsJsonArray("deals")) {
            if (d.getAsJsonObject().get("name").getAsString().equals(c.param("deal"))) deal = d.getAsJsonObject();
        }
        if (deal == null || !"TVOD".equals(deal.get("type").getAsString())) {
            throw new ApiError(400, "DEAL_NOT_RENTABLE", "sg.ui.vod.renting.not_allowed", "No such rent deal " + c.param("deal"));
        }
        if (store.entitled(u, asset)) throw new ApiError(409, "ALREADY_ENTITLED", "sg.ui.vod.renting.not_allowed", "Already included");
        checkPin(u, c.field("pin"));
        String price = c.field("price");
        if (price == null || !price.equals(deal.get("price").getAsString())) {
            throw new ApiError(409, "PRICE_CHANGED", "sg.ui.action.rent.for", "The price is " + deal.get("price").getAsString(),
                    deal.get("price").getAsString()).with("price", deal.get("price"));
        }
        JsonObject order = new JsonObject();
        order.addProperty("assetId", asset.get("id").getAsString());
        order.addProperty("dealName", deal.get("name").getAsString());
        order.add("price", deal.get("price"));
        order.add("currency", deal.get("currency"));
        order.addProperty("voucherCode", c.field("voucherCode"));
        order.addProperty("status", "unpaid");
        order.addProperty("received", Store.iso(System.currentTimeMillis()));
        String id = "rc-" + store.digits(8);
        u.receipts.put(id, order);
        throw new ApiError(402, "PAYMENT_NOT_VALIDATED", "sg.ui.error.receipt.unpaid", "The rent was not paid").with("orderId", id).with("result", "unpaid");
    }

    /** [{id, name, description, price, currency}] of the service plans. */
    private Object products(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.site.getAsJsonArray("servicePlans")) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", p.get("id"));
            o.addProperty("name", store.t(c.lang(), p.get("label").getAsString()));
            o.addProperty("description", String.join(", ", Store.strings(p, "products")) + " · " + p.get("period").getAsString());
            o.add("price", p.get("price"));
            o.add("currency", p.get("currency"));
            o.addProperty("subscribed", store.products(c.user).containsAll(Store.strings(p, "products")));
            list.add(o);
        }
        return list;
    }

    /**
     * {packages: [PackageData]} as the client reads them: one package of the user's brand, whose service plans are the
     * site's plans (store product = sku, current = the user holds its products).
     */
    private Object packages(Call c) {
        String lang = c.lang(), brand = c.user.brand;
        JsonArray plans = new JsonArray();
        for (JsonElement e : store.site.getAsJsonArray("servicePlans")) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            String title = store.t(lang, p.get("label").getAsString());
            o.add("productID", p.get("sku"));
            o.addProperty("price", String.format(java.util.Locale.ROOT, "%.2f %s", p.get("price").getAsInt() / 100.0, p.get("currency").getAsString()));
            o.add("duration", texts(lang, p.get("period").getAsString()));
            o.addProperty("isAutoRenew", true);
            o.add("header", texts(lang, title));
            o.add("shortDescription", texts(lang, String.join(", ", Store.strings(p, "products"))));
            o.add("actionLabel", texts(lang, store.t(lang, "sg.ui.action.buy_plan")));
            o.addProperty("current", store.products(c.user).containsAll(Store.strings(p, "products")));
            plans.add(o);
        }
        JsonObject pkg = new JsonObject();
        pkg.addProperty("packageId", brand);
        pkg.add("packageName", texts(lang, brand));
        pkg.add("serviceDescription", texts(lang, store.t(lang, "sg.ui.channels.all") + " (" + store.channels.size() + ")"));
        pkg.add("servicePlans", plans);
        JsonArray list = new JsonArray();
        list.add(pkg);
        JsonObject o = new JsonObject();
        o.add("packages", list);
        return o;
    }

    /** [{lang, text}]: a text in the asked language. */
    private static JsonArray texts(String lang, String text) {
        JsonObject t = new JsonObject();
        t.addProperty("lang", lang);
        t.addProperty("text", text);
        JsonArray a = new JsonArray();
        a.add(t);
        return a;
    }

    // ---- devices ----

    static JsonArray devices(Store.User u, String currentId) {
        JsonArray a = new JsonArray();
        for (Store.Device d : u.devices) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("name", d.name);
            o.addProperty("model", d.model);
            o.addProperty("type", d.type);
            o.addProperty("deviceType", d.type);
            if (d.lastSeen > 0) {
                o.addProperty("lastSeen", d.lastSeen / 1000);
                o.addProperty("lastActivity", Store.iso(d.lastSeen));
            }
            o.addProperty("current", d.id.equals(currentId));
            o.addProperty("removable", !d.id.equals(currentId));
            a.add(o);
        }
        return a;
    }

    private Object deviceList(Call c) {
        JsonObject o = new JsonObject();
        o.add("devices", devices(c.user, c.session.deviceId));
        o.addProperty("currentDeviceId", c.session.deviceId);
        o.addProperty("maxDevices", c.user.maxDevices);
        return o;
    }

    /** Removes the listed devices ({"delete":[ids]}); their sessions are logged out. */
    private Object updateDevices(Call c) {
        List<String> ids = AuthRoutes.ids(c.json().get("delete"));
        if (ids.isEmpty()) throw new ApiError(400, "IDS_MISSING", "sg.ui.error.something.wrong", "devices is required");
        AuthRoutes auth = new AuthRoutes(server);
        for (String id : ids) auth.removeDevice(c.user, id);
        server.messageQueue.notify(c.user.id, "DEVICES");
        return true;
    }

    // ---- members ----

    private JsonObject member(Store.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("name", m.name);
        o.addProperty("kids", m.kids);
        o.addProperty("icon", server.baseUrl() + "images/icon-" + m.icon + "/poster.png");
        o.addProperty("iconId", m.icon);
        return o;
    }

    private Object members(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("maxMembers", c.user.maxMembers);
        o.addProperty("currentMemberId", c.session.memberId);
        JsonArray list = new JsonArray();
        c.user.members.forEach(m -> list.add(member(m)));
        o.add("members", list);
        return o;
    }

    private Object icons(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.usersDoc.getAsJsonArray("memberIcons")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("url", server.baseUrl() + "images/icon-" + i.get("id").getAsString() + "/poster.png");
            list.add(i);
        }
        JsonObject o = new JsonObject();
        o.add("icons", list);
        return o;
    }

    private Object member(Call c, String id) {
        Store.User u = c.user;
        Store.Member m;
        if (id == null) {
            if (u.members.size() >= u.maxMembers) throw new ApiError(403, "MEMBER_LIMIT", "sg.ui.error.member.limit", "At most " + u.maxMembers + " profiles");
            m = new Store.Member();
            m.id = store.memberId();
        } else {
            m = u.members.stream().filter(x -> x.id.equals(id)).findFirst()
                    .orElseThrow(() -> new ApiError(404, "NO_SUCH_MEMBER", "sg.ui.error.not_found", "No such member"));
        }
        String name = c.field("name") != null ? c.field("name").trim() : m.name;
        if (name == null || name.isEmpty() || name.length() > 20) throw new ApiError(400, "NAME_INVALID", "sg.ui.error.member.name", "Name must be 1-20 characters", "name");
        String icon = c.field("icon") != null ? c.field("icon").replaceAll("^.*/images/icon-([^/]+)/.*$", "$1") : m.icon != null ? m.icon : "i1";
        boolean known = false;
        for (JsonElement e : store.usersDoc.getAsJsonArray("memberIcons")) known |= e.getAsJsonObject().get("id").getAsString().equals(icon);
        if (!known) throw new ApiError(400, "ICON_UNKNOWN", "sg.ui.error.form.invalid", "No such icon " + icon, "icon");
        m.name = name;
        m.icon = icon;
        if (c.field("kids") != null) m.kids = Boolean.parseBoolean(c.field("kids"));
        if (id == null) u.members.add(m);
        return member(m);
    }

    private Object deleteMember(Call c) {
        Store.User u = c.user;
        if (u.members.stream().noneMatch(m -> m.id.equals(c.var("id")))) throw new ApiError(404, "NO_SUCH_MEMBER", "sg.ui.error.not_found", "No such member");
        if (u.members.size() == 1) throw new ApiError(409, "LAST_MEMBER", "sg.ui.error.member.last", "The last profile can't be deleted");
        u.members.removeIf(m -> m.id.equals(c.var("id")));
        return true;
    }

    // ---- settings, consents ----

    private JsonObject settings(Store.User u) {
        JsonObject o = u.settings.deepCopy();
        o.addProperty("hasPin", !u.pin.isEmpty());
        return o;
    }

    private Object postSettings(Call c) {
        JsonObject body = c.json();
        if (body.size() == 0) throw new ApiError(400, "NOTHING_TO_UPDATE", "sg.ui.error.something.wrong", "No settings given");
        if (body.has("valleNorAge") && !AGES.contains(body.get("valleNorAge").getAsInt())) {
            throw new ApiError(400, "AGE_INVALID", "sg.ui.error.form.invalid", "Age must be one of " + AGES, "valleNorAge");
        }
        if (body.has("languageCode") && !store.translations.has(body.get("languageCode").getAsString())) {
            throw new ApiError(400, "LANGUAGE_UNKNOWN", "sg.ui.error.form.invalid", "Unknown language", "languageCode");
        }
        if (body.has("parentalControlEnabled") && !body.get("parentalControlEnabled").getAsBoolean()
                && c.user.settings.has("parentalControlEnabled") && c.user.settings.get("parentalControlEnabled").getAsBoolean()) {
            checkPin(c.user, c.field("pin"));
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"pin".equals(e.getKey())) c.user.settings.add(e.getKey(), e.getValue());
        }
        // A consent's setting carries the consent's answer (the provision names each option's setting by its id).
        for (JsonElement e : store.site.getAsJsonArray("consents")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (body.has(id)) c.user.consents.put(id, body.get(id).getAsBoolean());
        }
        if (body.has("languageCode")) c.user.lang = body.get("languageCode").getAsString();
        return settings(c.user);
    }

    private Object userSettings(Call c) {
        JsonObject o = settings(c.user);
        o.addProperty("login", c.user.login);
        o.addProperty("type", store.trialOver(c.user) ? "expired" : c.user.type);
        o.addProperty("country", c.user.country);
        o.addProperty("maxDevices", c.user.maxDevices);
        o.addProperty("devices", c.user.devices.size());
        o.addProperty("sessionExpires", Store.iso(c.session.expiresAt));
        return o;
    }

    private JsonArray consents(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.site.getAsJsonArray("consents")) {
            JsonObject k = e.getAsJsonObject().deepCopy();
            String id = k.get("id").getAsString();
            k.addProperty("title", store.t(c.lang(), k.get("label").getAsString()));
            k.addProperty("allowed", c.user.consents.getOrDefault(id, k.get("default").getAsBoolean()));
            k.addProperty("given", c.user.consents.containsKey(id));
            list.add(k);
        }
        return list;
    }

    private Object updateConsent(Call c) {
        boolean known = false;
        for (JsonElement e : store.site.getAsJsonArray("consents")) known |= e.getAsJsonObject().get("id").getAsString().equals(c.var("id"));
        if (!known) throw new ApiError(404, "CONSENT_UNKNOWN", "sg.ui.error.not_found", "No such consent");
        if (c.field("allowed") == null) throw new ApiError(400, "ALLOWED_MISSING", "sg.ui.error.something.wrong", "allowed is required");
        c.user.consents.put(c.var("id"), Boolean.parseBoolean(c.field("allowed")));
        for (JsonElement e : consents(c)) if (e.getAsJsonObject().get("id").getAsString().equals(c.var("id"))) return e;
        return true;
    }

    // ---- parental PIN ----

    private JsonObject hasPin(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("hasPin", !u.pin.isEmpty());
        return o;
    }

    /** Checks the PIN; three wrong ones within five minutes give a backoff. */
    void checkPin(Store.User u, String pin) {
        if (u.pin.isEmpty()) throw new ApiError(403, "PIN_MISSING", "sg.ui.pin.missing", "No PIN set");
        if (store.tooMany("pin:" + u.id, 3, 300_000L)) {
            throw new ApiError(429, "BACKOFF", "sg.ui.error.backoff", "Too many PIN attempts", 60).with("backoff", 60);
        }
        if (!u.pin.equals(pin)) throw new ApiError(403, "PIN_INCORRECT", "sg.ui.pin.status.incorrect", "Incorrect PIN");
        store.attempts.remove("pin:" + u.id);
    }

    private static String validPin(String pin) {
        if (pin == null || !pin.matches("[0-9]{4}")) throw new ApiError(400, "PIN_FORMAT", "sg.ui.pin.status.incorrect", "The PIN has 4 digits");
        return pin;
    }

    private Object setPin(Call c) {
        // With a PIN set, the app submits it here to have it checked (and to start its grace period).
        if (!c.user.pin.isEmpty()) {
            checkPin(c.user, c.field("pin"));
            return true;
        }
        c.user.pin = validPin(c.field("pin"));
        return true;
    }

    private Object changePin(Call c) {
        String newPin = validPin(c.field("newPin"));
        // A first PIN has no old one to check.
        if (!c.user.pin.isEmpty()) checkPin(c.user, c.field("oldPin"));
        c.user.pin = newPin;
        return true;
    }

    // ---- push, owners ----

    private Object registerPush(Call c) {
        String token = c.field("token");
        if (token == null || token.isBlank()) throw new ApiError(400, "TOKEN_MISSING", "sg.ui.error.something.wrong", "token is required");
        c.user.pushTokens.put(c.var("sender"), token);
        return true;
    }

    private Object owners(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.assetsDoc.getAsJsonArray("owners")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.add("images", server.wire.images("owner-" + o.get("id").getAsString()));
            o.addProperty("logo", server.baseUrl() + "images/owner-" + o.get("id").getAsString() + "/landscape.png");
            long count = store.assets.values().stream().filter(a -> a.has("owner") && a.get("owner").equals(o.get("id"))).count();
            o.addProperty("assetCount", count);
            list.add(o);
        }
        return Reply.json(200, list);
    }
}
