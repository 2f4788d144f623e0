package app.analytics

/**
 * Only getEventName is required; label defaults to it, params to null, trackable to true.
 */
interface TrackableEvent {
    fun isTrackable() = true
    fun getEventName(): String
    fun getEventParams(): Map<String, String>? = null
    fun getEventLabel(): String = getEventName()

    /** The base answers, for implementers that override a member but keep what it gives by default. */
    object TrackableEventDefaults {
        fun getEventParams(event: TrackableEvent): Map<String, String> = emptyMap()
    }
}
