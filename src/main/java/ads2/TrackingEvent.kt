/*
 * Names ad playback tracking events, each with its string key.
 */
package ads2

enum class TrackingEvent(val key: String) {
    START("start"),
    MIDPOINT("midpoint"),
    COMPLETE("complete")
}
