package app.norvator.tv.norvator.tvapi.details.view

/**
 * The download quality picked in [DownloadQualityView]: minimum, medium ([DefaultFilter]) or
 * maximum ([ItemClickListener]), each with its bitrate.
 */
sealed class Filter(private val bitrate: Int) {
    class Minimum(bitrate: Int) : Filter(bitrate)
    class DefaultFilter(bitrate: Int) : Filter(bitrate)
    class ItemClickListener(bitrate: Int) : Filter(bitrate)

    /** The bitrate to download at. */
    fun value(): Int = bitrate
}
