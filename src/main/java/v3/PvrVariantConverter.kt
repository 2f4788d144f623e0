package v3

import pvr.ContentItem

/** Stores the supported recording variants as their lower-case names, comma separated ("npvr"). */
object PvrVariantConverter {

    fun serialize(variants: List<ContentItem>): String = variants.joinToString(",") { it.name.lowercase() }

    /** Names that are no known variant are left out. */
    fun deserialize(names: List<String>): List<ContentItem> =
        names.mapNotNull { name -> ContentItem.values().firstOrNull { it.name.equals(name.trim(), true) } }
}
