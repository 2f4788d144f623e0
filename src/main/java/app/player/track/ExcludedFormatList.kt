package app.player.track

import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi

/**
 * Helper class to store all excluded formats, will be used in BitrateLimitedTrackSelection
 */
@UnstableApi
class ExcludedFormatList {
    private val excludedFormats = arrayListOf<Format>()

    /**
     * Formats match by bitrate alone; the list only grows and keeps duplicates.
     */
    fun isExcluded(selectedFormat: Format): Boolean =
        excludedFormats.isNotEmpty() && excludedFormats.any { it.bitrate == selectedFormat.bitrate }

    fun exclude(excludedFormat: Format) {
        excludedFormats.add(excludedFormat)
    }
}
