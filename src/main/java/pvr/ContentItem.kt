package pvr

/** The recording services (PVR variants) a client can use; [value] is the name the settings store. */
enum class ContentItem(val value: String) {
    NONE("none"),
    NPVR("npvr");

    companion object {
        fun fromValue(value: String?): ContentItem? = values().firstOrNull { it.value.equals(value?.trim(), ignoreCase = true) }
    }
}
