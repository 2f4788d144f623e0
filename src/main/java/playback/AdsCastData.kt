/*
 * Holds two ad flags that Gson reads from JSON under their serialized names; equality and hashing
 * use both flags.
 */
package playback

import com.google.gson.annotations.SerializedName

class AdsCastData {
    /**
     * Gson runs the no-argument constructor, so a key missing from the JSON leaves its flag false.
     */
    @SerializedName("visible")
    val visible = false

    @SerializedName("skippable")
    val skippable = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdsCastData) return false

        if (visible != other.visible) return false
        return skippable == other.skippable
    }

    override fun hashCode(): Int {
        var result = if (visible) 1 else 0
        // For example, visible true and skippable false give 31 * 1 + 0 = 31.
        result = 31 * result + if (skippable) 1 else 0
        return result
    }

    override fun toString(): String {
        return "AdsCastData(visible=$visible, skippable=$skippable)"
    }

}
