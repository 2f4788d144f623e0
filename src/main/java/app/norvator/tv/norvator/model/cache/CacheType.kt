package app.norvator.tv.norvator.model.cache

/** The caches that can be cleared on their own; [All] clears every one. */
enum class CacheType {
    All,
    Favourites,
    Members,
    Entitlements,
    Devices,
}
