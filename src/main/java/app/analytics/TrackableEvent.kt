package app.analytics

/**
 * Only getEventName is required; label defaults to it, params to null, trackable to true.
 */
interface TrackableEvent {
    fun isTrackable() = true
    fun getEventName(): String
    fun getEventParams(): Map<String, String>? = null
    fun getEventLabel(): String = getEventName()
}
