/*
 * Maps the preference interface onto one SharedPreferences file. Getters read `preferences`
 * directly with a typed default (false, 0, 0L, null or an empty collection). Setters all pass
 * through put, which picks the editor call from the runtime type of the value. A getter and setter
 * of one setting meet only through the shared key string, so both must use the same key and the
 * same type: reading a key with a different typed getter than it was written with makes
 * SharedPreferences throw ClassCastException. Grouped resets go through remove, so their keys go
 * in one edit, and clearSession must read the region before it clears.
 */
package app.di.module

import app.di3.Translator
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.TvApiStopMarker
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pvr.ContentItem

/**
 * The [AppPreferences] settings that [AppPreferencesImpl] does not hold itself, each kept in the same
 * `preferences` file under its own key ("kHdEnabled" for setHdEnabled and isHdEnabled). Lists,
 * maps and objects are stored as JSON. The forms that name a setting AppPreferencesImpl holds
 * (authentication, parental icon type, stop marker, selected device) read and write that setting.
 */
abstract class KeyValuePreferences : AppPreferences {

    /** The TV API endpoint chosen instead of the flavour's (null: the flavour's). */
    override var customerId: String?
        get() = preferences.getString("kCustomerId", null)
        set(value) = put("kCustomerId", value)

    /**
     * Like customerId, a null clears the key rather than storing an empty value, so a null from
     * the getter means both "never set" and "cleared".
     */
    override var userSegment: String?
        get() = preferences.getString("kUserSegment", null)
        set(value) = put("kUserSegment", value)

    /**
     * Nothing is stored here: the text comes from the translator on every call, and this function
     * suspends for as long as translateToString does.
     */
    override suspend fun translate(translator: Translator, key: String): String = translator.translateToString(key)

    /**
     * Both listener forms only delegate, so a listener added here is removed by passing the same
     * instance to unregisterListener.
     */
    override fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        registerOnPreferenceChangeListener(listener)

    override fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        unregisterOnPreferenceChangeListener(listener)

    /**
     * Ends the user's session; the region chosen on this device stays, as the debug menu's "reset
     * region information and log out" clears it itself before it logs out.
     */
    override fun clearSession() {
        // The three region values are copied out before clearUserSession runs; reading them
        // afterwards would give whatever the clear left, so this line must stay ahead of the
        // clear. The Triple only holds them until they are written back.
        val region = Triple(selectedRegion, selectedCountry, selectedRegionLanguage)
        clearUserSession()
        // Each value is written back as it was read, null included, so the region settings after
        // the logout are the same as before it.
        selectedRegion = region.first
        selectedCountry = region.second
        selectedRegionLanguage = region.third
    }

    /**
     * Unlike clearSession, nothing is saved and restored around clearUserSession here, so the
     * region values are not put back.
     */
    override fun clearUserData() = clearUserSession()

    /**
     * Removes exactly the three keys written by setCacheKey, setCacheTime and setCacheSize, in one
     * edit.
     */
    override fun clearCaches() = remove("kCacheKey", "kCacheTime", "kCacheSize")

    /**
     * Empties the whole file, including keys this class never names and the region that
     * clearSession keeps. With apply, readers see the empty file at once while the disk write
     * happens in the background.
     */
    override fun clearAll() = preferences.edit().clear().apply()

    override fun resetPreferences() = clearAll()

    /**
     * After this, isOnboardingDone falls back to false and isShowIntro to true, so both read as
     * they do on a file that never held them.
     */
    override fun resetOnboarding() = remove("kOnboardingDone", "kShowIntro")

    /** Counts a start of the app. */
    override fun launchPreferences() = put("kLaunchCount", preferences.getInt("kLaunchCount", 0) + 1)

    /**
     * When launchPreferences runs once per start, the count is 1 on the first start, so this is
     * true then and false from the second start on (count 2). It is also true before the first
     * count is written (0). setLaunchCount writes the same key, so setting it to 0 or 1 makes this
     * true again.
     */
    override fun isFirstLaunch(): Boolean = preferences.getInt("kLaunchCount", 0) <= 1

    override fun cacheTimeout(getLong: Boolean): Int = cacheValidity(getLong)

    /**
     * This method and the three get/set pairs below have no keys of their own. They forward to the
     * authenticationApi, pgIconType, localTvapiStopMarker and selectedBox properties, so the
     * method form and the property form of each setting always read the same value.
     */
    override fun getAuthentication(): AuthenticationApi? = authenticationApi

    override fun saveAuthentication(auth: AuthenticationApi) {
        authenticationApi = auth
    }

    override fun getParentalIconType(): PGIconType? = pgIconType

    override fun setParentalIconType(icon: PGIconType) {
        pgIconType = icon
    }

    override fun getStopMarker(): TvApiStopMarker? = localTvapiStopMarker

    override fun setStopMarker(marker: TvApiStopMarker) {
        localTvapiStopMarker = marker
    }

    override fun getDeviceEntry(): DeviceEntry? = selectedBox

    override fun setDeviceEntry(entry: DeviceEntry) {
        selectedBox = entry
    }

    override fun setAdsEnabled(enabled: Boolean) = put("kAdsEnabled", enabled)
    override fun setCustomerName(name: String) = put("kCustomerName", name)
    /**
     * With no stored value the default is false, so HD reads as off until setHdEnabled(true) has
     * run.
     */
    override fun isHdEnabled(): Boolean = preferences.getBoolean("kHdEnabled", false)
    // The name its first callers read the TV API debug mode by (downloads follow the flavour: PermissionManager.canDownload).
    override fun isDownloadsEnabled(): Boolean = tvapiDebugMode
    override fun setBrandId(brand: String) = put("kBrandId", brand)
    // The mobile-data quality and "Wi-Fi only" of the mobile data settings, under the names the player reads them by.
    override fun getMaxBitrate(): Int = mobileDataRestriction
    override fun setSubscribed(subscribed: Boolean) = put("kSubscribed", subscribed)
    override fun getPlayerBuffer(): Int = preferences.getInt("kPlayerBuffer", 0)
    override fun isLiveEnabled(): Boolean = preferences.getBoolean("kLiveEnabled", false)
    override fun setOperatorId(id: String) = put("kOperatorId", id)
    override fun getSubscriptionExpiry(): Long = preferences.getLong("kSubscriptionExpiry", 0L)
    override fun isAutoRefresh(): Boolean = preferences.getBoolean("kAutoRefresh", false)
    override fun setRememberMe(remember: Boolean) {
        blockStreamViaCellular = remember
    }
    override fun isRememberMe(): Boolean = blockStreamViaCellular
    override fun setLastSeen(ts: Long) = put("kLastSeen", ts)
    override fun setAnalyticsEnabled(enabled: Boolean) = put("kAnalyticsEnabled", enabled)
    override fun setRetryAttempts(count: Int) = put("kRetryAttempts", count)
    /**
     * A null theme removes kTheme, so getTheme returns null again instead of a stored empty
     * string.
     */
    override fun setTheme(theme: String?) = put("kTheme", theme)
    override fun getLastRefreshTime(): Long = preferences.getLong("kLastRefreshTime", 0L)
    override fun getDataUsage(): Long = preferences.getLong("kDataUsage", 0L)
    override fun isPinRequired(): Boolean = preferences.getBoolean("kPinRequired", false)
    override fun setLastPlayTime(time: Long) = put("kLastPlayTime", time)
    override fun setAutoResume(auto: Boolean) = put("kAutoResume", auto)
    override fun isProfileSelected(): Boolean = preferences.getBoolean("kProfileSelected", false)
    override fun getSubscriptionTier(): String? = preferences.getString("kSubscriptionTier", null)
    override fun setAppLanguage(lang: String) = put("kAppLanguage", lang)
    override fun getDeviceModel(): String? = preferences.getString("kDeviceModel", null)
    override fun getBillingId(): String? = preferences.getString("kBillingId", null)
    override fun isBackgroundPlay(): Boolean = preferences.getBoolean("kBackgroundPlay", false)
    override fun setSafeSearch(enabled: Boolean) = put("kSafeSearch", enabled)
    /**
     * Reads the key setSubscribed writes, with false when nothing was stored.
     */
    override fun isSubscribed(): Boolean = preferences.getBoolean("kSubscribed", false)
    override fun setDeviceKey(key: String) = put("kDeviceKey", key)
    override fun setUserSubscription(sub: String) = put("kUserSubscription", sub)
    override fun setBiometricEnabled(enabled: Boolean) = put("kBiometricEnabled", enabled)
    override fun isOfflineMode(): Boolean = preferences.getBoolean("kOfflineMode", false)
    override fun getBitrateLimit(): Int = preferences.getInt("kBitrateLimit", 0)
    override fun setAutoplay(autoplay: Boolean) = put("kAutoplay", autoplay)
    /**
     * Shares kAutoplay with setAutoplay.
     */
    override fun isAutoplayEnabled(): Boolean = preferences.getBoolean("kAutoplay", false)
    override fun getPageSize(): Int = preferences.getInt("kPageSize", 0)
    override fun getSystemLanguage(): String? = preferences.getString("kSystemLanguage", null)
    override fun setStreamUrl(url: String?) = put("kStreamUrl", url)
    override fun setLocationId(id: String) = put("kLocationId", id)
    override fun setMaintenanceMode(enabled: Boolean) = put("kMaintenanceMode", enabled)
    override fun setAdId(id: String) = put("kAdId", id)
    /**
     * A list is not one of the types put writes directly, so Gson stores it as a JSON string such
     * as ["a","b"], and getFavoriteIds reads it back through fromJson.
     */
    override fun setFavoriteIds(ids: List<String>) = put("kFavoriteIds", ids)
    override fun isChildMode(): Boolean = preferences.getBoolean("kChildMode", false)
    override fun getApiKey(): String? = preferences.getString("kApiKey", null)
    override fun setTimeZone(tz: String) = put("kTimeZone", tz)
    override fun setSortOrder(order: Int) = put("kSortOrder", order)
    override fun setMarket(market: String) = put("kMarket", market)
    override fun setFirstLaunchTime(time: Long) = put("kFirstLaunchTime", time)
    /**
     * A missing key gives an empty map rather than null, so callers cannot tell "never set" from
     * "set to an empty map".
     */
    override fun getHeaders(): Map<String, String> = fromJson("kHeaders") ?: emptyMap()
    override fun getLastAppVersion(): String? = preferences.getString("kLastAppVersion", null)
    /**
     * Gson stores ContentItem objects by reflecting over their fields, and getFavoriteItems
     * rebuilds them the same way, so both directions depend on ContentItem staying readable by
     * Gson.
     */
    override fun setFavoriteItems(items: List<ContentItem>) = put("kFavoriteItems", items)
    override fun getDeviceName(): String? = preferences.getString("kDeviceName", null)
    override fun setTokenExpiry(expiry: Long) = put("kTokenExpiry", expiry)
    override fun getFavoriteIds(): List<String> = fromJson("kFavoriteIds") ?: emptyList()
    override fun getCarrierName(): String? = preferences.getString("kCarrierName", null)
    /**
     * Overwrites the counter that launchPreferences increments, so it also decides what
     * isFirstLaunch returns.
     */
    override fun setLaunchCount(count: Int) = put("kLaunchCount", count)
    override fun setBackgroundSync(sync: Boolean) = put("kBackgroundSync", sync)
    override fun getCarrier(): String? = preferences.getString("kCarrier", null)
    override fun getPinAttempts(): Int = preferences.getInt("kPinAttempts", 0)
    override fun setProfileId(id: String) = put("kProfileId", id)
    override fun getOperatorName(): String? = preferences.getString("kOperatorName", null)
    override fun getAudioLanguage(): String? = preferences.getString("kAudioLanguage", null)
    override fun isRegistered(): Boolean = preferences.getBoolean("kRegistered", false)
    override fun setSessionId(id: String) = put("kSessionId", id)
    override fun getWatchlist(): List<String> = fromJson("kWatchlist") ?: emptyList()
    override fun getFavoriteItems(): List<ContentItem> = fromJson("kFavoriteItems") ?: emptyList()
    override fun setCastVolume(vol: Int) = put("kCastVolume", vol)
    override fun setDebugMode(debug: Boolean) = put("kDebugMode", debug)
    override fun setPushToken(token: String) = put("kPushToken", token)
    override fun getInstallTime(): Long = preferences.getLong("kInstallTime", 0L)
    override fun setCdnHost(host: String) = put("kCdnHost", host)
    override fun isCastActive(): Boolean = preferences.getBoolean("kCastActive", false)
    override fun getSelectedPlanId(): String? = preferences.getString("kSelectedPlanId", null)
    override fun setVersionCode(code: Int) = put("kVersionCode", code)
    override fun setSessionCookie(cookie: String) = put("kSessionCookie", cookie)
    override fun isParentalLockEnabled(): Boolean = preferences.getBoolean("kParentalLockEnabled", false)
    override fun setRegion(region: String) = put("kRegion", region)
    override fun setSessionToken(token: String) = put("kSessionToken", token)
    override fun setAvatarUrl(url: String) = put("kAvatarUrl", url)
    override fun isLanguageSelected(): Boolean = preferences.getBoolean("kLanguageSelected", false)
    override fun getLastCategory(): String? = preferences.getString("kLastCategory", null)
    override fun setPremium(premium: Boolean) = put("kPremium", premium)
    override fun setPairingCode(code: String) = put("kPairingCode", code)
    override fun setAutoLogin(enabled: Boolean) = put("kAutoLogin", enabled)
    override fun setCastEnabled(enabled: Boolean) = put("kCastEnabled", enabled)
    override fun getVersionCode(): Int = preferences.getInt("kVersionCode", 0)
    override fun getDownloadQuality(): Int = preferences.getInt("kDownloadQuality", 0)
    override fun isSyncEnabled(): Boolean = preferences.getBoolean("kMaintenanceMode", false)
    override fun setSecretKey(key: String?) = put("kSecretKey", key)
    /**
     * The contains check keeps a stored 0 apart from "nothing stored". After
     * setLastChannelNumber(0) this returns 0; after setLastChannelNumber(null), which removes the
     * key, it returns null.
     */
    override fun getLastChannelNumber(): Int? = intOrNull("kLastChannelNumber")
    // Signed in while the session login's SSO token is kept (the logout clears it).
    override fun isLoggedIn(): Boolean = !ssoToken.isNullOrBlank()
    // The pairing secret, as savePairHash keeps it: the SAPI login goes on with the remote session once there is one.
    override fun getSecretKey(): String? = preferences.getString("kSecret", null)
    /**
     * Unlike the other flags here, this defaults to true, so the intro counts as due on a file
     * that has never stored kShowIntro, including after resetOnboarding.
     */
    override fun isShowIntro(): Boolean = preferences.getBoolean("kShowIntro", true)
    override fun setShowIntro(show: Boolean) = put("kShowIntro", show)
    override fun setPlaylistId(id: String) = put("kPlaylistId", id)
    override fun getLastSearch(): String? = preferences.getString("kLastSearch", null)
    override fun setPinRequired(required: Boolean) = put("kPinRequired", required)
    override fun setVideoQuality(quality: Int) = put("kVideoQuality", quality)
    override fun setInstallSource(source: String) = put("kInstallSource", source)
    override fun getDeviceOs(): String? = preferences.getString("kDeviceOs", null)
    override fun getChannelOrder(): String? = preferences.getString("kChannelOrder", null)
    override fun getRegistrationId(): String? = preferences.getString("kRegistrationId", null)
    /**
     * Writes kHeaders, the key getHeaders reads. A map of strings is stored as a JSON object such
     * as {"X-A":"1"}.
     */
    override fun setHeaders(map: Map<String, String>) = put("kHeaders", map)
    override fun getSubscriptionId(): String? = preferences.getString("kSubscriptionId", null)
    /**
     * A null removes the key, which is how getLastChannelNumber comes to return null.
     */
    override fun setLastChannelNumber(number: Int?) = put("kLastChannelNumber", number)
    override fun setCinemaMode(enabled: Boolean) = put("kCinemaMode", enabled)
    override fun isTrackingEnabled(): Boolean = preferences.getBoolean("kTrackingEnabled", false)
    override fun isDataSaver(): Boolean = preferences.getBoolean("kDataSaver", false)
    override fun isAdsBlocked(): Boolean = preferences.getBoolean("kAdsBlocked", false)
    override fun isOnboardingDone(): Boolean = preferences.getBoolean("kOnboardingDone", false)
    override fun getPinCode(): String? = preferences.getString("kPinCode", null)
    override fun getPartnerId(): String? = preferences.getString("kPartnerId", null)
    override fun getPinnedTab(): String? = preferences.getString("kPinnedTab", null)
    /**
     * A List<Int> is stored as JSON such as [1,2]. fromJson reads it back as Ints because its
     * TypeToken carries the element type; an untyped Gson read would give Doubles.
     */
    override fun setFavoriteChannelIds(ids: List<Int>) = put("kFavoriteChannelIds", ids)
    override fun getTokenExpiry(): Long = preferences.getLong("kTokenExpiry", 0L)
    override fun getChannelId(): String? = preferences.getString("kChannelId", null)
    override fun getAppVersion(): String? = preferences.getString("kAppVersion", null)
    override fun setEpgUrl(url: String) = put("kEpgUrl", url)
    override fun getVideoQuality(): Int = preferences.getInt("kVideoQuality", 0)
    /**
     * A null removes kLastUpdateTime, so getLastUpdateTime then returns null. Any Long, 0
     * included, is returned as written.
     */
    override fun setLastUpdateTime(time: Long?) = put("kLastUpdateTime", time)
    override fun setPlaybackLocked(locked: Boolean) = put("kPlaybackLocked", locked)
    override fun setAudioLanguage(lang: String) = put("kAudioLanguage", lang)
    override fun setProvider(provider: String) = put("kProvider", provider)
    override fun getOsVersion(): String? = preferences.getString("kOsVersion", null)
    override fun isSubtitlesEnabled(): Boolean = preferences.getBoolean("kSubtitlesEnabled", false)
    override fun getLastSyncTime(): Long = preferences.getLong("kLastSyncTime", 0L)
    override fun setPlayerProfile(profile: String) = put("kPlayerProfile", profile)
    /**
     * Null when kCurrentAsset holds nothing; otherwise the stored JSON is turned back into a
     * ContentItem.
     */
    override fun getCurrentAsset(): ContentItem? = fromJson("kCurrentAsset")
    override fun setFontSize(size: Int) = put("kFontSize", size)
    override fun getSessionToken(): String? = preferences.getString("kSessionToken", null)
    override fun setNorvaRen(pin: String) = put("kNorvaRen", pin)
    override fun setEpgLanguage(lang: String) = put("kEpgLanguage", lang)
    override fun setAuthToken(token: String) = put("kAuthToken", token)
    override fun getEnvironment(): String? = preferences.getString("kEnvironment", null)
    override fun isKidsProfile(): Boolean = preferences.getBoolean("kKidsProfile", false)
    override fun getEpgSource(): String? = preferences.getString("kEpgSource", null)
    override fun getAdContainerId(): String? = preferences.getString("kAdContainerId", null)
    override fun setWatchlist(ids: List<String>) = put("kWatchlist", ids)
    override fun setIntroVideoUrl(url: String) = put("kIntroVideoUrl", url)
    override fun setParentalLockEnabled(enabled: Boolean) = put("kParentalLockEnabled", enabled)
    override fun setSubtitlesEnabled(enabled: Boolean) = put("kSubtitlesEnabled", enabled)
    override fun setVibrateEnabled(enabled: Boolean) = put("kVibrateEnabled", enabled)
    override fun isNightMode(): Boolean = preferences.getBoolean("kNightMode", false)
    /**
     * kCacheSize, kCacheKey and kCacheTime are the three keys clearCaches removes together.
     */
    override fun setCacheSize(size: Int) = put("kCacheSize", size)
    override fun setCacheKey(key: String) = put("kCacheKey", key)
    override fun getReferrer(): String? = preferences.getString("kReferrer", null)
    override fun getChannelPackage(): String? = preferences.getString("kChannelPackage", null)
    override fun setRegistrationToken(token: String) = put("kRegistrationToken", token)
    override fun setHdEnabled(enabled: Boolean) = put("kHdEnabled", enabled)
    override fun setApiKey(key: String) = put("kApiKey", key)
    override fun setNotificationsEnabled(enabled: Boolean) = put("kNotificationsEnabled", enabled)
    override fun setProfileIcon(icon: String) = put("kProfileIcon", icon)
    override fun setPlanName(plan: String) = put("kPlanName", plan)
    override fun getEpgUrl(): String? = preferences.getString("kEpgUrl", null)
    /**
     * Null only when the key is absent; a stored 0 comes back as 0.
     */
    override fun getLastUpdateTime(): Long? = longOrNull("kLastUpdateTime")
    override fun setCustomHeaders(headers: Map<String, String>) = put("kCustomHeaders", headers)
    override fun setPreviewEnabled(enabled: Boolean) = put("kPreviewEnabled", enabled)
    override fun setCacheTime(time: Long) = put("kCacheTime", time)
    override fun setUserEmail(email: String?) = put("kUserEmail", email)
    override fun setTrackingEnabled(enabled: Boolean) = put("kTrackingEnabled", enabled)
    override fun isDownloadOnWifi(): Boolean = preferences.getBoolean("kDownloadOnWifi", false)
    override fun setUnreadCount(count: Int) = put("kUnreadCount", count)
    override fun setDeviceType(type: String) = put("kDeviceType", type)
    override fun setNightMode(enabled: Boolean) = put("kNightMode", enabled)
    override fun setGcmToken(token: String) = put("kGcmToken", token)
    override fun isKeepScreenOn(): Boolean = preferences.getBoolean("kKeepScreenOn", false)
    override fun isEmailVerified(): Boolean = preferences.getBoolean("kEmailVerified", false)
    override fun isPremium(): Boolean = preferences.getBoolean("kPremium", false)
    override fun getNorvaRen(): String? = preferences.getString("kNorvaRen", null)
    override fun setProfileName(name: String) = put("kProfileName", name)
    override fun getUserAvatar(): String? = preferences.getString("kUserAvatar", null)
    override fun getServerUrl(): String? = preferences.getString("kServerUrl", null)
    override fun setLocale(lang: String) = put("kLocale", lang)
    // The member repository stores the account's profile limit (maxMembers) under this name.
    override fun setScreenMode(mode: Int) { maxMembers = mode }
    override fun getLastSeen(): Long = preferences.getLong("kLastSeen", 0L)
    override fun getAuthToken(): String? = preferences.getString("kAuthToken", null)
    override fun setUserAvatar(url: String) = put("kUserAvatar", url)
    override fun setDeviceBrand(brand: String) = put("kDeviceBrand", brand)
    override fun getAppLanguage(): String? = preferences.getString("kAppLanguage", null)
    override fun getLocationId(): String? = preferences.getString("kLocationId", null)
    override fun getLastPlayTime(): Long = preferences.getLong("kLastPlayTime", 0L)
    override fun setLastLanguage(lang: String) = put("kLastLanguage", lang)
    override fun isDarkMode(): Boolean = preferences.getBoolean("kDarkMode", false)
    override fun getMaxResults(): Int = preferences.getInt("kMaxResults", 0)
    override fun setPromoCode(code: String) = put("kPromoCode", code)
    override fun getFavoriteChannelIds(): List<Int> = fromJson("kFavoriteChannelIds") ?: emptyList()
    override fun getTheme(): String? = preferences.getString("kTheme", null)
    override fun setSessionKey(key: String) = put("kSessionKey", key)
    override fun setMaxResults(max: Int) = put("kMaxResults", max)
    override fun setDarkMode(enabled: Boolean) = put("kDarkMode", enabled)

    /** A null value removes the key. */
    protected fun put(key: String, value: Any?) {
        // Each put opens its own editor and applies it, so two calls are two separate writes, and
        // a change listener is notified for each one.
        val editor = preferences.edit()
        // The branch order decides the stored type. Only String, Boolean, Int and Long get typed
        // entries; anything else, Float and Double included, becomes a JSON string. A Float 1.5f
        // is stored as "1.5" and must be read back with getString or fromJson, not getFloat.
        when (value) {
            // A null removes the key instead of writing it, for example setUserEmail(null) or
            // setSecretKey(null).
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, Gson().toJson(value))
        }
        // apply makes the value visible to readers of the same preferences at once and writes the
        // file in the background; it reports no failure to the caller.
        editor.apply()
    }

    /**
     * All keys go through one editor and one apply, so they are removed together. A key that is
     * not present is passed over without error.
     */
    private fun remove(vararg keys: String) {
        val editor = preferences.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Without contains, getInt could not tell a stored 0 from a missing key. A value stored under
     * this key as another type makes getInt throw ClassCastException rather than return null.
     */
    private fun intOrNull(key: String): Int? = if (preferences.contains(key)) preferences.getInt(key, 0) else null

    /**
     * Same as intOrNull, for values written as Long.
     */
    private fun longOrNull(key: String): Long? = if (preferences.contains(key)) preferences.getLong(key, 0L) else null

    /**
     * The reified T lets TypeToken capture the full generic type, for example List<Int>, so
     * element types survive the round trip. A missing key gives null without calling Gson. A
     * stored string that is not valid JSON for T makes Gson throw JsonSyntaxException.
     */
    private inline fun <reified T> fromJson(key: String): T? =
        preferences.getString(key, null)?.let { Gson().fromJson<T>(it, object : TypeToken<T>() {}.type) }
}
