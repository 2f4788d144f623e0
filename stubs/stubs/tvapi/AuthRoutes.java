// Local TV API server (stand-in for the app's backend): provision, session login/check, the provisioned sign-in forms,
// reverse pairing, receipts (never paid), migration token and the legacy SAPI (IDX) login calls.
package stubs.tvapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.tvapi.TvApiServer.ApiError;
import stubs.tvapi.TvApiServer.Call;
import stubs.tvapi.TvApiServer.Reply;

final class AuthRoutes {

    private static final long PAIRING_LIFETIME = 600_000L;
    private final TvApiServer server;
    private final Store store;
    private final Map<String, String> ssoDevice = new ConcurrentHashMap<>();   // sso token from pairing -> reserved device id

    AuthRoutes(TvApiServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("GET", "v1/provision", false, this::provision);
        server.route("POST", "v1/session", false, this::login);
        server.route("GET", "v1/session", true, c -> Reply.of(200, "application/json", "true".getBytes(StandardCharsets.UTF_8)));
        server.route("DELETE", "v1/session", true, this::logout);
        server.route("POST", "v1/auth/{function}", false, this::form);
        server.route("POST", "v1/auth/pairing/request", false, this::pairingRequest);
        server.route("POST", "v1/auth/pairing/check", false, this::pairingCheck);
        server.route("POST", "v1/auth/pairing/confirm", false, this::pairingConfirm);
        server.route("POST", "v1/pairing/confirm", true, this::devicePair);
        server.route("POST", "v1/pairing/code", true, this::sapiCodeConfirm);
        server.route("POST", "idx/login", false, this::sapiLogin);
        server.route("POST", "idx/pair", false, this::sapiPair);
        server.route("GET", "idx/sso", false, this::sapiSsoToken);
        server.route("GET", "idx/sso/login", false, this::ssoPage);
        server.route("POST", "idx/sso/login", false, this::ssoSignIn);
        server.route("GET", "idx/secret", false, this::sapiSecretCode);
        server.route("POST", "idx/status", false, this::sapiStatus);
        server.route("GET", "idx/msisdn", false, this::sapiMsisdnToken);
        server.route("GET", "idx/pairingcode", false, this::sapiCode);
        server.route("POST", "idx/pairwithcode", false, this::sapiPairWithCode);
        server.route("POST", "idx/sms", false, this::sapiSms);
    }

    // ---- provision ----

    private Object provision(Call c) {
        JsonObject site = store.site;
        String brand = c.param("brand") == null ? site.getAsJsonArray("brands").get(0).getAsString() : c.param("brand");
        if (!Store.strings(site, "brands").contains(brand)) throw new ApiError(404, "BRAND_UNKNOWN", "sg.ui.error.not_found", "Unknown brand " + brand);
        String lang = store.lang(c.param("lang"));
        JsonObject region = null;
        for (JsonElement r : site.getAsJsonArray("regions")) {
            if (c.param("region") == null || r.getAsJsonObject().get("id").getAsString().equals(c.param("region"))) {
                region = r.getAsJsonObject();
                break;
            }
        }
        if (region == null) throw new ApiError(400, "REGION_UNKNOWN", "sg.ui.error.not_found", "Unknown region " + c.param("region"));
        String data = store.newToken("pd-" + brand + "-" + region.get("id").getAsString() + "-");
        store.provisionData.add(data);

        JsonObject o = new JsonObject();
        JsonObject session = new JsonObject();
        session.addProperty("provisionData", data);
        session.addProperty("brand", brand);
        session.addProperty("region", region.get("id").getAsString());
        o.add("session", session);
        JsonObject system = site.getAsJsonObject("system").deepCopy();
        system.addProperty("translationsBaseUrl", server.tvapiUrl() + "translations/");
        system.addProperty("webSocketUrl", server.messageQueue.url());
        system.addProperty("adsUrl", server.baseUrl());
        system.addProperty("sapiUrl", server.sapiUrl());
        system.add("languages", site.get("languages"));
        system.addProperty("countryFlagsBaseUrl", server.baseUrl() + "images/icon-flag-[LANG]/flag.png");
        // Start option: -Dtvapi.minAppVersion=N asks the clients below version code N for a forced update.
        system.addProperty("minAppVersion", Integer.getInteger("tvapi.minAppVersion", system.get("minAppVersion").getAsInt()));
        system.addProperty("isConsentEnabled", true);
        system.addProperty("firebaseEnabled", false);
        // The operator's web pages (privacy, in-app purchase terms) are pages of this server.
        JsonObject links = new JsonObject();
        for (String page : new String[] {"privacy", "iapTnc"}) links.addProperty(page, server.baseUrl() + "pages/" + page + "?lang=" + lang);
        system.add("operatorWebLinks", links);
        JsonObject systemOut = new JsonObject();
        systemOut.add("parameters", system);
        o.add("system", systemOut);
        JsonArray options = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("consents")) {
            JsonObject k = e.getAsJsonObject();
            JsonObject option = new JsonObject();
            option.add("id", k.get("id"));
            option.add("setting", k.get("id"));
            option.addProperty("label", store.t(lang, k.get("label").getAsString()));
            option.addProperty("optIn", !k.get("required").getAsBoolean());
            option.add("required", k.get("required"));
            // Switching such an option off asks to confirm with this text (a translation key).
            if (k.has("optOutConfirmLabel")) option.add("optOutConfirmLabel", k.get("optOutConfirmLabel"));
            options.add(option);
        }
        JsonObject consents = new JsonObject();
        consents.addProperty("label", store.t(lang, "sg.ui.consent.title"));
        consents.addProperty("textLabel", store.t(lang, "sg.ui.consent.text"));
        consents.add("options", options);
        o.add("consents", consents);
        JsonArray regions = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("regions")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("name", store.t(lang, r.get("label").getAsString()));
            regions.add(r);
        }
        o.add("regions", regions);
        JsonArray plans = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("servicePlans")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("name", store.t(lang, p.get("label").getAsString()));
            p.addProperty("description", String.join(", ", Store.strings(p, "products")) + " · " + p.get("period").getAsString());
            plans.add(p);
        }
        o.add("servicePlans", plans);
        o.addProperty("isSignupRequired", false);
        o.addProperty("isRegistrationRequired", false);
        o.addProperty("isLinkRequired", false);
        JsonObject functions = new JsonObject();
        for (String f : Store.strings(site, "functions")) {
            JsonObject item = new JsonObject();
            item.addProperty("endpoint", endpoint(f));
            if ("Register".equals(f) || "SimpleSignup".equals(f)) item.addProperty("signupUrl", endpoint(f));
            functions.add(f, item);
        }
        JsonObject authenticator = new JsonObject();
        authenticator.addProperty("type", "TVAPI");
        authenticator.add("functions", functions);
        JsonArray authenticators = new JsonArray();
        authenticators.add(authenticator);
        // The brands that sign in through the legacy SAPI get no authenticators; the start option
        // -Dtvapi.sapiBrands=a,b replaces the data's list.
        String sapiBrands = System.getProperty("tvapi.sapiBrands");
        if (!(sapiBrands != null ? List.of(sapiBrands.split(",")) : Store.strings(site, "sapiBrands")).contains(brand)) {
            o.add("authenticators", authenticators);
        }
        JsonObject byApi = new JsonObject();
        byApi.add("TVAPI", functions);
        o.add("authentication", byApi);
        return o;
    }

    /** auth/<function in lower case>; reverse pairing under auth/pairing/, the migration token at auth/migration. */
    private String endpoint(String function) {
        switch (function) {
            case "ReversePairingRequest": return server.tvapiUrl() + "auth/pairing/request";
            case "ReversePairingCheck": return server.tvapiUrl() + "auth/pairing/check";
            case "GetMigrationToken": return server.tvapiUrl() + "auth/migration";
            default: return server.tvapiUrl() + "auth/" + function.toLowerCase(java.util.Locale.ROOT);
        }
    }

    // ---- session ----

    private Object login(Call c) {
        String serial = c.field("deviceSerial") != null ? c.field("deviceSerial") : c.field("deviceId");
        if (serial == null || serial.isBlank()) throw new ApiError(400, "DEVICE_SERIAL_MISSING", "sg.ui.error.something.wrong", "deviceSerial is required");
        int backoff = store.config("backoffSeconds");
        if (store.tooMany("login:" + serial, store.config("loginsPerMinute"), 60_000L)) {
            throw new ApiError(429, "BACKOFF", "sg.ui.error.backoff", "Too many logins", backoff).with("backoff", backoff);
        }
        String pd = c.field("provisionData");
        if (pd != null && !pd.isBlank() && !store.provisionData.contains(pd)) {
            throw new ApiError(400, "PROVISION_INVALID", "sg.ui.error.something.wrong", "Unknown provisionData").with("backoff", backoff);
        }
        Store.Session old = c.field("oldToken") == null ? null : store.sessions.get(c.field("oldToken"));
        String userId = null, reserved = null;
        for (String sso : new String[] {c.field("ssoToken"), c.field("m7ssoToken")}) {
            if (userId == null && sso != null && store.ssoTokens.containsKey(sso)) {
                userId = store.ssoTokens.get(sso);
                reserved = ssoDevice.remove(sso);
            }
        }
        String sapi = c.field("sapiToken");
        if (userId == null && sapi != null && sapi.startsWith("sol")) userId = store.sapiSecrets.get("oro" + sapi.substring(3));
        if (userId == null && c.field("refreshToken") != null) {
            for (Store.Session s : store.sessions.values()) {
                if (c.field("refreshToken").equals(s.refreshToken) && !s.loggedOut) userId = s.userId;
            }
        }
        if (userId == null && old != null && !old.loggedOut) userId = old.userId;
        Store.Session live = c.field("existingSession") == null ? null : store.sessions.get(c.field("existingSession"));
        if (userId == null && live != null && !live.loggedOut && System.currentTimeMillis() < live.expiresAt) {
            userId = live.userId;
            c.json().addProperty("existingSession", live.memberId);
        }
        if (userId == null) {
            throw new ApiError(403, "NOT_SIGNED_IN", "sg.ui.signin.required", "No credentials").with("logOut", true);
        }
        Store.User u = store.users.get(userId);
        String memberId = c.field("existingSession");
        if (memberId == null || memberId.isBlank() || "0".equals(memberId) || "-1".equals(memberId)) {
            memberId = u.members.isEmpty() ? null : u.members.get(0).id;
        } else if (u.members.stream().noneMatch(m -> m.id.equals(c.field("existingSession")))) {
            throw new ApiError(404, "NO_SUCH_MEMBER", "sg.ui.error.not_found", "No such member");
        }
        Store.Device device = device(u, serial, c, reserved);

        Store.Session s = new Store.Session();
        s.token = store.newToken("tk-");
        s.refreshToken = old != null ? old.refreshToken : store.newToken("rf-");
        s.userId = u.id;
        s.deviceId = device.id;
        s.memberId = memberId;
        int lifetime = store.config("tokenLifetimeSeconds");
        s.expiresAt = System.currentTimeMillis() + lifetime * 1000L;
        if (old != null) store.sessions.remove(old.token);
        store.sessions.put(s.token, s);

        JsonObject o = new JsonObject();
        o.addProperty("token", s.token);
        o.addProperty("refreshToken", s.refreshToken);
        o.addProperty("ssoToken", ssoFor(u));
        // Given once the options are answered (the app's popup answers them all, the consent screens one by one).
        o.addProperty("hasConsentBeenGiven", !u.consents.isEmpty());
        o.addProperty("demo", "demo".equals(u.type));
        o.addProperty("userName", u.name);
        o.addProperty("communityName", u.brand);
        o.addProperty("brandName", u.brand);
        o.addProperty("resellerId", u.resellerId);
        o.addProperty("userLogin", u.login);
        o.addProperty("userGUID", u.id);
        o.addProperty("countryCode", u.country);
        o.addProperty("lang", u.lang);
        o.addProperty("memberId", memberId);
        o.addProperty("deviceId", device.id);
        o.addProperty("webSocketUrl", server.messageQueue.url());
        o.addProperty("reload", old == null);
        o.addProperty("update", false);
        JsonObject params = new JsonObject();
        params.addProperty("userStatus", store.trialOver(u) ? "expired" : u.type);
        // Start option: -Dtvapi.fingerprintTimeInterval=N (seconds) shows the user's fingerprint key over playback every N s.
        params.addProperty("fingerprintTimeInterval", Integer.getInteger("tvapi.fingerprintTimeInterval", 0));
        params.addProperty("fingerprintKey", "FP-" + u.id.toUpperCase(java.util.Locale.ROOT) + "-" + device.id.toUpperCase(java.util.Locale.ROOT));
        params.addProperty("fingerprintIsAliveUrl", server.tvapiUrl() + "ping");
        params.addProperty("userSubscriberId", "sub-" + u.id);
        JsonArray pvrVariants = new JsonArray(); // the account's recorders: the network one while recording time is granted
        if (store.config("recordingQuotaHours") > 0) pvrVariants.add("npvr");
        params.add("pvrVariants", pvrVariants);
        o.add("params", params);
        return Reply.json(200, o).header("X-Expires-After", String.valueOf(lifetime))
                .header("X-Environment", "local").header("tvapi-node", "node-1");
    }

    /** The user's device with this serial; a new one is added within the account's device limit. */
    private Store.Device device(Store.User u, String serial, Call c, String reservedId) {
        for (Store.Device d : u.devices) if (d.serial.equals(serial)) return d;
        String remove = c.field("removeDevice");
        if (remove != null && !remove.isBlank()) removeDevice(u, remove);
        if (u.devices.size() >= u.maxDevices) throw deviceLimit(u);
        Store.Device d = new Store.Device();
        d.id = reservedId != null ? reservedId : "d-" + store.digits(8);
        d.serial = serial;
        d.name = c.field("devicePrettyName") != null ? c.field("devicePrettyName")
                : c.field("deviceName") != null ? c.field("deviceName") : c.field("deviceModel");
        d.model = c.field("deviceModel");
        d.type = c.field("deviceType");
        d.lastSeen = System.currentTimeMillis();
        u.devices.add(d);
        return d;
    }

    ApiError deviceLimit(Store.User u) {
        JsonObject solution = new JsonObject();
        solution.add("deviceList", AccountRoutes.devices(u, null));
        return new ApiError(403, "DEVICE_LIMIT", "sg.ui.error.devicelimit", "Too many devices", u.maxDevices).with("solution", solution);
    }

    /** Removes a device; its sessions answer 401 SESSION_LOGGED_OUT from then on. */
    void removeDevice(Store.User u, String deviceId) {
        if (!u.devices.removeIf(d -> d.id.equals(deviceId))) {
            throw new ApiError(404, "DEVICE_UNKNOWN", "sg.ui.error.not_found", "No such device " + deviceId);
        }
        for (Store.Session s : store.sessions.values()) if (s.deviceId.equals(deviceId)) s.loggedOut = true;
    }

    private Object logout(Call c) {
        store.sessions.remove(c.session.token);
        return true;
    }

    private String ssoFor(Store.User u) {
        String sso = store.newToken("sso-");
        store.ssoTokens.put(sso, u.id);
        return sso;
    }

    // ---- provisioned sign-in forms ----

    private Object form(Call c) throws Exception {
        String function = null;
        for (String f : store.site.getAsJsonObject("forms").keySet()) if (f.equalsIgnoreCase(c.var("function"))) function = f;
        for (String f : Store.strings(store.site, "functions")) if (endpoint(f).equals(server.tvapiUrl() + "auth/" + c.var("function"))) function = f;
        if (function == null) throw new ApiError(404, "FUNCTION_UNKNOWN", "sg.ui.error.not_found", "No such function " + c.var("function"));
        String lang = store.lang(c.param("lang"));
        if ("Receipt".equals(function)) return receipt(c);
        if ("GetMigrationToken".equals(function)) return migrationToken(c);
        if ("Demo".equals(function)) return success(store.users.get("demo"), lang, "sg.ui.signin.demo");
        JsonObject credentials = c.json().has("credentials") && c.json().get("credentials").isJsonObject()
                ? c.json().getAsJsonObject("credentials") : new JsonObject();
        if ("ForgotPassword".equals(function) && c.field("email") != null) credentials.addProperty("email", c.field("email"));
        // A change opens with the field it changes (id) and sends that field back: the field's own form where there is one.
        JsonObject forms = store.site.getAsJsonObject("forms");
        String field = c.field("id");
        for (String k : credentials.keySet()) if (forms.has(function + "." + k)) field = k;
        JsonObject form = forms.has(function + "." + field) ? forms.getAsJsonObject(function + "." + field) : forms.getAsJsonObject(function);
        Store.User signedIn = signedIn(c);
        if ("Account".equals(function)) return account(signedIn, lang);
        if (credentials.size() == 0) return form(function, form, lang);
        for (JsonElement e : form.getAsJsonArray("inputs")) {
            JsonObject in = e.getAsJsonObject();
            String key = in.get("key").getAsString();
            String value = credentials.has(key) ? credentials.get(key).getAsString() : "";
            if ((in.get("isRequired").getAsBoolean() && value.isEmpty()) || !value.matches(in.get("regex").getAsString())) {
                return invalid(c, lang, key, "sg.ui.error.form.invalid", key);
            }
        }
        String login = credentials.has("login") ? credentials.get("login").getAsString() : null;
        switch (function) {
            case "Login": {
                Store.User u = store.userByLogin(login);
                if (u != null && !u.password.isEmpty() && u.password.equals(credentials.get("password").getAsString())) {
                    return success(u, lang, "sg.ui.signin.title");
                }
                if (store.tooMany("form:" + login, 4, 300_000L)) {
                    JsonObject r = result("Error", lang, "sg.ui.error.backoff", 30);
                    r.addProperty("backoff", 30);
                    return r;
                }
                return invalid(c, lang, "password", "sg.ui.error.signin.invalid");
            }
            case "Register": case "SimpleSignup": {
                if (store.userByLogin(login) != null) return invalid(c, lang, "login", "sg.ui.error.signin.invalid");
                Store.User u = new Store.User();
                u.id = "u-" + store.digits(6);
                u.login = login;
                u.password = credentials.has("password") ? credentials.get("password").getAsString() : store.digits(8);
                u.name = login.substring(0, login.indexOf('@'));
                u.type = "trial";
                u.trialDays = 14;
                Store.User template = store.users.values().iterator().next();
                u.country = template.country;
                u.lang = lang;
                u.brand = template.brand;
                u.resellerId = template.resellerId;
                u.products.add("basic");
                u.maxDevices = 2;
                u.maxMembers = 2;
                Store.Member m = new Store.Member();
                m.id = store.memberId();
                m.name = u.name;
                m.icon = store.usersDoc.getAsJsonArray("memberIcons").get(0).getAsJsonObject().get("id").getAsString();
                u.members.add(m);
                u.settings.addProperty("languageCode", lang);
                store.addUser(u);
                System.out.println("[tvapi stub] mail to " + login + ": account created, password " + u.password);
                JsonObject r = success(u, lang, "sg.ui.signin.register");
                r.addProperty("description", store.t(lang, "sg.ui.signin.register.done", login));
                return r;
            }
            case "Recover": case "ForgotPassword": {
                String mail = login != null ? login : credentials.get("email").getAsString();
                Store.User u = store.userByLogin(mail);
                if (u != null) System.out.println("[tvapi stub] mail to " + mail + ": your password is " + u.password);
                JsonObject r = result("Success", lang, "sg.ui.signin.recover.sent", mail);
                r.addProperty("description", store.t(lang, "sg.ui.signin.recover.sent", mail));
                return r;
            }
            case "Change": {
                if (signedIn == null) throw new ApiError(401, "TOKEN_MISSING", "sg.ui.error.session.invalid", "Sign in first");
                if (!signedIn.password.equals(credentials.get("password").getAsString())) {
                    return invalid(c, lang, "password", "sg.ui.error.signin.invalid");
                }
                if (credentials.has("email")) {
                    if (store.userByLogin(credentials.get("email").getAsString()) != null) return invalid(c, lang, "email", "sg.ui.error.signin.invalid");
                    signedIn.login = credentials.get("email").getAsString();
                } else {
                    signedIn.password = credentials.get("newPassword").getAsString();
                }
                // The changed credentials sign in anew: the answer carries an SSO token, as a sign-in's does.
                return success(signedIn, lang, "sg.ui.action.save");
            }
            case "Voucher":
                return result("Failed", lang, "sg.ui.error.voucher.unavailable");
            default:
                return form(function, form, lang);
        }
    }

    private Store.User signedIn(Call c) {
        if (c.header("Authorization") == null) return null;
        server.authenticate(c);
        return c.user;
    }

    private JsonObject form(String function, JsonObject form, String lang) {
        JsonObject r = new JsonObject();
        r.addProperty("authenticationResult", "Proceed");
        r.addProperty("ticket", store.newToken("ticket-"));
        r.addProperty("type", function);
        r.addProperty("title", store.t(lang, form.get("title").getAsString()));
        if (form.has("description")) r.addProperty("description", store.t(lang, form.get("description").getAsString()));
        r.addProperty("renderType", form.get("renderType").getAsString());
        if (form.has("button")) r.addProperty("button", store.t(lang, form.get("button").getAsString()));
        JsonArray inputs = new JsonArray();
        for (JsonElement e : form.getAsJsonArray("inputs")) {
            JsonObject in = e.getAsJsonObject().deepCopy();
            in.addProperty("placeholder", store.t(lang, in.get("placeholder").getAsString()));
            inputs.add(in);
        }
        r.add("inputs", inputs);
        JsonArray links = new JsonArray();
        for (JsonElement e : form.getAsJsonArray("links")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("text", store.t(lang, l.get("text").getAsString()));
            l.addProperty("method", "POST");
            l.addProperty("format", "json");
            l.addProperty("endpoint", endpoint(l.get("function").getAsString()));
            links.add(l);
        }
        r.add("links", links);
        return r;
    }

    private JsonObject result(String result, String lang, String label, Object... params) {
        JsonObject r = new JsonObject();
        r.addProperty("authenticationResult", result);
        r.addProperty("label", label);
        r.addProperty("Message", store.t(lang, label, params));
        JsonArray p = new JsonArray();
        for (Object o : params) p.add(String.valueOf(o));
        r.add("labelParams", p);
        r.addProperty("statusCode", "Success".equals(result) ? 200 : 400);
        return r;
    }

    /** A wrong value keeps the form open: its ticket comes back, with the message for the form and for the field [key]. */
    private JsonObject invalid(Call c, String lang, String key, String label, Object... params) {
        JsonObject r = result("Invalid", lang, label, params);
        r.addProperty("ticket", c.field("ticket"));
        JsonObject message = new JsonObject();
        message.addProperty("label", label);
        message.add("labelParams", r.get("labelParams"));
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject validation = new JsonObject();
        validation.add("_message", messages);
        validation.add(key, messages);
        r.add("validation", validation);
        return r;
    }

    private JsonObject success(Store.User u, String lang, String title) {
        JsonObject r = result("Success", lang, title);
        r.addProperty("title", store.t(lang, title));
        r.addProperty("ssoToken", ssoFor(u));
        r.addProperty("shouldLogout", false);
        return r;
    }

    private JsonObject account(Store.User u, String lang) {
        if (u == null) throw new ApiError(401, "TOKEN_MISSING", "sg.ui.error.session.invalid", "Sign in first");
        JsonObject r = result("Success", lang, "sg.ui.settings.members");
        r.addProperty("renderType", "info");
        r.addProperty("title", u.name);
        r.addProperty("description", u.login + " · " + (store.trialOver(u) ? "expired" : u.type) + " · " + String.join(", ", store.products(u)));
        JsonObject a = new JsonObject();
        // Only the password and the e-mail have their own change form (site.json's Change, Change.email).
        a.add("name", accountField("name", "sg.ui.account.name", u.name, false, null));
        a.add("email", accountField("email", "sg.ui.account.email", u.login, true, null));
        if (u.msisdn != null) a.add("mobile", accountField("mobile", "sg.ui.account.mobile", u.msisdn, false, null));
        a.add("password", accountField("password", "sg.ui.account.password", null, true, null));
        a.add("subscriptionStart", accountField("subscriptionStart", "sg.ui.account.subscription.start", Store.iso(u.trialStart), false, "date"));
        if ("trial".equals(u.type)) a.add("subscriptionEnd", accountField("subscriptionEnd", "sg.ui.account.subscription.end", Store.iso(store.trialEnd(u)), false, "date"));
        r.add("account", a);
        return r;
    }

    /** One row of the account screen: the key to change it by, its label, value and how to show the value. */
    private static JsonObject accountField(String key, String label, String value, boolean changeable, String valueType) {
        JsonObject f = new JsonObject();
        f.addProperty("key", key);
        f.addProperty("label", label);
        if (value != null) f.addProperty("value", value);
        f.addProperty("changeable", changeable);
        if (valueType != null) f.addProperty("valueType", valueType);
        return f;
    }

    /** Receipts are recorded and answered unpaid: this stand-in validates no purchase. */
    private Object receipt(Call c) {
        Store.User u = signedIn(c);
        JsonObject receipt = c.json().deepCopy();
        receipt.addProperty("status", "unpaid");
        receipt.addProperty("received", Store.iso(System.currentTimeMillis()));
        String id = "rc-" + store.digits(8);
        if (u != null) u.receipts.put(id, receipt);
        JsonObject r = new JsonObject();
        r.addProperty("result", "Failed");
        r.addProperty("authenticationResult", "Failed");
        r.addProperty("receiptId", id);
        r.addProperty("paid", false);
        r.addProperty("label", "sg.ui.error.receipt.unpaid");
        r.addProperty("Message", "Purchase not validated");
        return Reply.json(402, r);
    }

    private Object migrationToken(Call c) {
        String sso = c.field("ssoToken");
        JsonObject r = new JsonObject();
        if (sso == null || !store.ssoTokens.containsKey(sso)) {
            r.addProperty("result", "Invalid");
            r.addProperty("label", "sg.ui.error.session.invalid");
            return Reply.json(400, r);
        }
        r.addProperty("result", "Success");
        r.addProperty("migrationToken", store.newToken("mig-"));
        return r;
    }

    // ---- reverse pairing (TV shows a code/QR, a signed-in phone confirms it) ----

    private Object pairingRequest(Call c) {
        JsonObject p = new JsonObject();
        String token = store.newToken("pt-");
        String code = store.digits(6);
        p.addProperty("code", code);
        p.addProperty("created", System.currentTimeMillis());
        p.add("deviceInfo", c.json().get("deviceInfo"));
        store.pairings.put(token, p);
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.addProperty("pairingToken", token);
        r.addProperty("text", code);
        r.addProperty("nextInterval", 5);
        r.addProperty("expiresIn", PAIRING_LIFETIME / 1000);
        return r;
    }

    private JsonObject pairing(String token) {
        JsonObject p = token == null ? null : store.pairings.get(token);
        if (p == null || System.currentTimeMillis() > p.get("created").getAsLong() + PAIRING_LIFETIME) {
            if (p != null) store.pairings.remove(token);
            throw new ApiError(404, "PAIRING_EXPIRED", "sg.ui.error.pairing.code", "Unknown or expired pairing").with("result", "error");
        }
        return p;
    }

    private Object pairingCheck(Call c) {
        String token = c.field("pairingToken");
        JsonObject p = pairing(token);
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.addProperty("pairingToken", token);
        boolean paired = p.has("userId");
        r.addProperty("paired", paired);
        if (paired) {
            store.pairings.remove(token);
            String sso = ssoFor(store.users.get(p.get("userId").getAsString()));
            if (p.has("deviceId")) ssoDevice.put(sso, p.get("deviceId").getAsString());
            r.addProperty("ssoToken", sso);
        } else {
            r.addProperty("nextInterval", 5);
        }
        return r;
    }

    private JsonObject pairingByCode(String code) {
        for (Map.Entry<String, JsonObject> e : store.pairings.entrySet()) {
            if (e.getValue().get("code").getAsString().equalsIgnoreCase(String.valueOf(code).trim())) return pairing(e.getKey());
        }
        throw new ApiError(400, "PAIRING_CODE_INVALID", "sg.ui.error.pairing.code", "No such code").with("result", "Invalid");
    }

    private Object pairingConfirm(Call c) {
        Store.User u = signedIn(c);
        if (u == null && c.field("ssoToken") != null) u = store.users.get(store.ssoTokens.get(c.field("ssoToken")));
        if (u == null) throw new ApiError(401, "TOKEN_MISSING", "sg.ui.error.session.invalid", "Sign in first").with("result", "Error");
        if ("demo".equals(u.type)) throw new ApiError(403, "DEMO_USER", "sg.ui.signin.required", "Demo accounts can't pair").with("result", "Error");
        JsonObject p = pairingByCode(c.field("pin"));
        p.addProperty("userId", u.id);
        JsonObject r = new JsonObject();
        r.addProperty("result", "Success");
        r.addProperty("userCode", "PAIRED");
        r.addProperty("label", "sg.ui.ziggoreversepairing.create");
        r.addProperty("Message", "Paired");
        return r;
    }

    /** The confirm fallback: reserves the TV's device within the limit, removing removeDeviceId first. */
    private Object devicePair(Call c) {
        JsonObject p = pairingByCode(c.field("data"));
        String remove = c.field("removeDeviceId");
        if (remove != null && !remove.isBlank()) removeDevice(c.user, remove);
        if (c.user.devices.size() >= c.user.maxDevices) throw deviceLimit(c.user);
        String id = "d-" + store.digits(8);
        p.addProperty("userId", c.user.id);
        p.addProperty("deviceId", id);
        JsonObject r = new JsonObject();
        r.addProperty("deviceId", id);
        return r;
    }

    // ---- legacy SAPI (IDX) ----

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private Object sapiLogin(Call c) throws Exception {
        Store.User u = null;
        String login = c.field("login"), challenge = c.field("challenge");
        if (login != null && challenge != null) {
            Store.User found = store.userByLogin(login);
            if (found != null && !found.password.isEmpty() && md5(found.password).equalsIgnoreCase(challenge)) u = found;
        } else if (c.field("otp") != null && c.field("msisdn") != null) {
            if (c.field("otp").equals(store.otps.get(c.field("msisdn")))) {
                store.otps.remove(c.field("msisdn"));
                u = store.userByLogin(c.field("msisdn"));
            }
        } else if (c.field("oauthcode") != null) {
            JsonObject code = store.codes.get(c.field("oauthcode"));
            if (code != null && code.has("userId")) u = store.users.get(code.get("userId").getAsString());
        } else if (c.field("msisdntoken") != null) {
            // The header-enrichment token, or the number typed (in national form, 0 and nine digits): a known number gets
            // an SMS code, and the answer's id is the number that the code's login sends back as msisdn
            JsonObject code = store.codes.get(c.field("msisdntoken"));
            String msisdn = code != null && code.has("msisdn") ? code.get("msisdn").getAsString() : c.field("msisdntoken");
            if (store.userByLogin(msisdn) != null) return pairHash(sendSms(msisdn), null, null);
        } else if (challenge == null && c.field("autotype") != null) {
            u = store.users.get("demo");   // the automatic login of demo-user flavours
        } else if (challenge != null) {
            JsonElement owner = store.usersDoc.getAsJsonObject("boxCodes").get(challenge);
            if (owner != null) u = store.users.get(owner.getAsString());
        }
        if (u == null) {
            if (store.tooMany("sapi:" + c.field("serial"), 5, 300_000L)) return pairHash(null, null, "backoff");
            return pairHash(null, null, "invalid");
        }
        return sapiDevice(u, c.field("serial"), null, c);
    }

    /** Pairs the serial to the user; over the device limit answers "toomany" with the devices and a secret to retry with. */
    private JsonObject sapiDevice(Store.User u, String serial, String oldSerial, Call c) {
        if (serial == null || serial.isBlank()) return pairHash(null, null, "invalid");
        String secret = "oro" + store.newToken("");
        store.sapiSecrets.put(secret, u.id);
        boolean known = u.devices.stream().anyMatch(d -> d.serial.equals(serial));
        if (!known && oldSerial != null) {
            Store.Device old = u.devices.stream().filter(d -> d.serial.equals(oldSerial) || d.id.equals(oldSerial)).findFirst().orElse(null);
            if (old != null) removeDevice(u, old.id);
        }
        if (!known && u.devices.size() >= u.maxDevices) {
            JsonObject r = pairHash(null, secret, "toomany");
            r.add("devices", AccountRoutes.devices(u, null));
            return r;
        }
        if (!known) {
            Store.Device d = new Store.Device();
            d.id = "d-" + store.digits(8);
            d.serial = serial;
            d.name = c.field("prettyname");
            d.model = c.field("model");
            d.type = String.valueOf(c.field("model")).contains("Tablet") ? "AndroidTablet" : "AndroidPhone";
            u.devices.add(d);
        }
        return pairHash(u.id, secret, null);
    }

    private static JsonObject pairHash(String id, String secret, String error) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("secret", secret);
        r.addProperty("error", error);
        return r;
    }

    private Object sapiPair(Call c) {
        String userId = store.sapiSecrets.get(String.valueOf(c.field("secret")));
        if (userId == null) return pairHash(null, null, "invalid");
        return sapiDevice(store.users.get(userId), c.field("serial"), c.field("oldserial"), c);
    }

    private Object sapiCode(Call c) {
        String code = store.digits(6);
        JsonObject state = new JsonObject();
        state.addProperty("created", System.currentTimeMillis());
        store.codes.put(code, state);
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("expiresIn", PAIRING_LIFETIME / 1000);
        return r;
    }

    /** A signed-in user confirms a SAPI pairing code shown on another device. */
    private Object sapiCodeConfirm(Call c) {
        JsonObject state = store.codes.get(String.valueOf(c.field("code")));
        if (state == null || System.currentTimeMillis() > state.get("created").getAsLong() + PAIRING_LIFETIME) {
            throw new ApiError(400, "PAIRING_CODE_INVALID", "sg.ui.error.pairing.code", "No such code");
        }
        state.addProperty("userId", c.user.id);
        return true;
    }

    private Object sapiPairWithCode(Call c) {
        JsonObject state = store.codes.get(String.valueOf(c.field("code")));
        if (state == null) return pairHash(null, null, "invalid");
        if (!state.has("userId")) return pairHash(null, null, "pending");
        store.codes.remove(c.field("code"));
        return sapiDevice(store.users.get(state.get("userId").getAsString()), c.field("serial"), null, c);
    }

    private Object sapiSecretCode(Call c) {
        if (c.param("clientId") == null || c.param("clientId").isBlank()) throw new ApiError(400, "CLIENT_ID_MISSING", "sg.ui.error.something.wrong", "clientId is required");
        String code = store.digits(8);
        JsonObject state = new JsonObject();
        state.addProperty("created", System.currentTimeMillis());
        state.addProperty("clientId", c.param("clientId"));
        store.codes.put(code, state);
        return Reply.of(200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
    }

    /** secret = "userId\tsecret": 200 while that pairing stands, 403 once it is gone (device removed). */
    private Object sapiStatus(Call c) {
        String[] parts = String.valueOf(c.field("secret")).split("\t");
        String userId = parts.length == 2 ? store.sapiSecrets.get(parts[1]) : null;
        Store.User u = userId == null ? null : store.users.get(userId);
        if (u == null || !userId.equals(parts[0]) || u.devices.stream().noneMatch(d -> d.serial.equals(c.field("uid")))) {
            return Reply.of(403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
        }
        return Reply.of(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** Sends an SMS code to a known number (printed to the console: this stand-in has no SMS gateway). */
    private Object sapiSms(Call c) {
        String msisdn = c.field("msisdn");
        if (msisdn == null || !msisdn.matches("\\+?[0-9]{8,15}")) {
            throw new ApiError(400, "MSISDN_INVALID", "sg.ui.signin.sms.phone.error", "Bad number");
        }
        if (store.tooMany("sms:" + msisdn, 3, 600_000L)) {
            throw new ApiError(429, "BACKOFF", "sg.ui.error.backoff", "Too many codes", 60).with("backoff", 60);
        }
        if (store.userByLogin(msisdn) != null) sendSms(msisdn);
        JsonObject r = new JsonObject();
        r.addProperty("sent", true);
        r.addProperty("length", 6);
        return r;
    }

    private String sendSms(String msisdn) {
        String otp = store.digits(6);
        store.otps.put(msisdn, otp);
        System.out.println("[tvapi stub] SMS to " + msisdn + ": code " + otp);
        return msisdn;
    }

    /** Header enrichment stand-in: the caller's number comes in X-Msisdn (no operator network here). */
    private Object sapiMsisdnToken(Call c) {
        String msisdn = c.header("X-Msisdn");
        if (msisdn == null || store.userByLogin(msisdn) == null) {
            throw new ApiError(404, "MSISDN_UNKNOWN", "sg.ui.signin.sms.phone.error", "No number on this connection");
        }
        String token = store.newToken("mt-");
        JsonObject state = new JsonObject();
        state.addProperty("msisdn", msisdn);
        state.addProperty("created", System.currentTimeMillis());
        store.codes.put(token, state);
        JsonObject r = new JsonObject();
        r.addProperty("msisdnToken", token);
        return r;
    }

    // ---- SSO web sign-in: a page that sends the browser back to redirect_uri with an oauth code ----

    private Object ssoPage(Call c) {
        return ssoForm(c.param("redirect_uri"), null);
    }

    private Reply ssoForm(String redirect, String error) {
        String r = redirect == null ? "" : redirect.replace("&", "&amp;").replace("\"", "&quot;");
        String html = "<!doctype html><html><body><h1>Sign in</h1>" + (error == null ? "" : "<p>" + error + "</p>")
                + "<form method=\"post\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + r + "\">"
                + "<input name=\"login\" placeholder=\"Login\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button> <button name=\"cancel\" value=\"1\">Cancel</button></form></body></html>";
        return Reply.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object ssoSignIn(Call c) {
        String redirect = c.field("redirect_uri");
        if (redirect == null || redirect.isBlank()) throw new ApiError(400, "REDIRECT_MISSING", "sg.ui.error.something.wrong", "redirect_uri is required");
        String sep = redirect.contains("?") ? "&" : "?";
        if (c.field("cancel") != null) return Reply.of(302, "text/plain", new byte[0]).header("Location", redirect + sep + "error=access_denied");
        Store.User u = store.userByLogin(c.field("login"));
        if (u == null || u.password.isEmpty() || !u.password.equals(c.field("password"))) return ssoForm(redirect, "Wrong login or password");
        String code = store.newToken("oauth-");
        JsonObject state = new JsonObject();
        state.addProperty("created", System.currentTimeMillis());
        state.addProperty("userId", u.id);
        store.codes.put(code, state);
        return Reply.of(302, "text/plain", new byte[0]).header("Location", redirect + sep + "code=" + code);
    }

    private Object sapiSsoToken(Call c) {
        String serial = c.param("serial");
        for (Store.User u : store.users.values()) {
            if (serial != null && u.devices.stream().anyMatch(d -> d.serial.equals(serial))) {
                // A SAPI secret ("oro…"): the app hands it to the session login as its SAPI token ("sol…").
                String secret = "oro" + store.newToken("");
                store.sapiSecrets.put(secret, u.id);
                JsonObject r = new JsonObject();
                r.addProperty("ssoToken", secret);
                return r;
            }
        }
        throw new ApiError(404, "DEVICE_UNKNOWN", "sg.ui.error.not_found", "Device not paired");
    }

    static List<String> ids(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }
}
