package app.norvator.tv.norvator.model.tvapi

/**
 * The asset types of the TV API; [type] is the name the server uses.
 */
enum class AssetType(val type: String) {
    EPG("EPG"),
    CHANNEL("CHANNEL"),
    VOD("VOD"),
    CATCHUP("CATCHUP"),
    PVR("PVR"),
    EPG_SERIES("EPG_SERIES"),
    VOD_SERIES("VOD_SERIES"),
    PVR_SERIES("PVR_SERIES"),
    NAV("NAV"),
    TRAILER("TRAILER"),
    DOWNLOAD("DOWNLOAD"),
    PLACEHOLDER("PLACEHOLDER"),
    INVALID("INVALID");

    companion object {
        fun parse(type: String?): AssetType? = values().firstOrNull { it.type.equals(type, ignoreCase = true) }
    }
}
