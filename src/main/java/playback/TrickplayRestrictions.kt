/*
 * Gson model for fast-forward restrictions; both fields stay null when their keys are missing.
 */
package playback

import com.google.gson.annotations.SerializedName

class TrickplayRestrictions {
    @SerializedName("disallowFastForward")
    val disallowFastForward: Boolean? = null

    /**
     * The JSON key differs from the field name, and the list elements are left untyped.
     */
    @SerializedName("disallowFastForwardIntervals")
    val intervals: List<Any>? = null

}
