package v3

import pvr.ContentItem

/** Stores the supported PVR variants as a comma-separated list of their names. */
object PvrVariantConverter {

    fun serialize(variants: List<ContentItem>): String = variants.joinToString(",") { it.value }

    /** Names no variant has (and blanks) are dropped. */
    fun deserialize(values: List<String>): List<ContentItem> = values.mapNotNull(ContentItem::fromValue)
}
