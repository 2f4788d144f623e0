/*
 * Builds the user-facing label for a media track from its Format: getTrackName passes to
 * formatTrackName, which picks a track type through getTrackType and then assembles resolution,
 * bitrate, language and channel parts. Video labels show height when showQuality is set and
 * bitrate otherwise, while audio labels join language, channel layout and bitrate. Whenever
 * nothing usable is found, the library's "unknown track" string is returned. The translator and
 * preferred locale are filled in by the application component during construction, and the
 * language lookups rely on them.
 */
package app.norvator.tv.norvator.playback.exo2

import android.content.res.Resources
import android.text.TextUtils
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.R
import androidx.media3.ui.TrackNameProvider
import app.norvator.tv.norvator.ExApplication
import java.util.Locale
import javax.inject.Inject
import app.di.locale.asLocale
import kotlinx.coroutines.flow.StateFlow
import app.di3.Translator

@UnstableApi
class TrackNameFormatter(
    private val resources: Resources,
    private val showQuality: Boolean
) : TrackNameProvider {


    /**
     * Used only for the special ISO codes in formatLanguage.
     */
    @Inject
    lateinit var translator: Translator

    /**
     * Its current value is the locale in which language names are displayed.
     */
    @Inject
    lateinit var prefferedLocale: StateFlow<Locale>


    init {
        // Must run in the constructor because formatLanguage reads both lateinit fields, which
        // would throw if read before injection.
        ExApplication.Companion.getAppComponent().injectExoProvider(this)
    }

    override fun getTrackName(format: Format): String {
        return formatTrackName(format)
    }

    /**
     * Prefers the language parsed through asLocale, then the raw tag, then the "unknown" string.
     */
    fun getLanguageCode(format: Format?): String {
        return format?.language?.asLocale()?.language
            ?: format?.language
            ?: resources.getString(R.string.exo_track_unknown)
    }

    /**
     * A null format, or a label that comes out empty, both yield the "unknown" string.
     */
    fun formatTrackName(format: Format?): String {
        val trackName = format?.let {
            when (getTrackType(format)) {
                C.TRACK_TYPE_VIDEO -> {
                    if (showQuality) getResolutionLabel(format) else getBitrateLabel(format)
                }
                C.TRACK_TYPE_AUDIO -> {
                    joinLabels(
                        getLanguageName(format),
                        if (showQuality) getChannelLabel(format) else "",
                        if (showQuality) getBitrateLabel(format) else ""
                    )
                }
                else -> getLanguageName(format)
            }
        }?.ifEmpty {
            resources.getString(R.string.exo_track_unknown)
        }
        return trackName ?: resources.getString(R.string.exo_track_unknown)
    }


    private fun getChannelLabel(format: Format): String {
        // Counts of 6 or 7 are labelled 5.1 and 8 is labelled 7.1. Any other count above 2 gets
        // the generic surround label, and counts below 1 give an empty string.
        return if (format.channelCount == Format.NO_VALUE || format.channelCount < 1) "" else when (format.channelCount) {
            1 -> resources.getString(R.string.exo_track_mono)
            2 -> resources.getString(R.string.exo_track_stereo)
            6, 7 -> resources.getString(R.string.exo_track_surround_5_point_1)
            8 -> resources.getString(R.string.exo_track_surround_7_point_1)
            else -> resources.getString(R.string.exo_track_surround)
        }
    }

    private fun getBitrateLabel(format: Format): String {
        return if (format.bitrate == Format.NO_VALUE) {
            ""
        } else {
            // Locale.US keeps a dot as the decimal separator. For example, 2500000 gives
            // "2.5Mbit".
            String.format(Locale.US, "%.1fMbit", format.bitrate / 1000000f)
        }
    }

    private fun getLanguageName(format: Format): String {

        return formatLanguage(format.language)
    }

    fun formatLanguage(languageCode: String?): String {
        var language = ""
        if (!languageCode.isNullOrBlank()) {
            // Whitespace is stripped only for matching the special codes. The display-name
            // fallback gets the original tag.
            language = languageCode.replace("\\s".toRegex(), "")
            // The codes "qaa", "mis", "mul" and "und" are translated. Every other code produces
            // null here, so it falls through to the locale display name.
            language = when (language) {
                "qaa" -> translator.getTranslation("sg.ui.iso.qaa")
                "mis" -> translator.getTranslation("sg.ui.iso.mis")
                "mul" -> translator.getTranslation("sg.ui.iso.mul")
                "und" -> translator.getTranslation("sg.ui.iso.und")
                else -> null
            }
                ?: getDisplayLanguage(languageCode)
        }
        return language
    }

    private fun getResolutionLabel(format: Format): String {
        // Both dimensions must be known. For example, 1920x1080 gives "1080p".
        return if (format.width == Format.NO_VALUE || format.height == Format.NO_VALUE) "" else "${format.height}p"
    }

    private fun getDisplayLanguage(languageTag: String?): String {
        val displayLanguage =
            if (languageTag != null) languageTag.asLocale()?.getDisplayLanguage(prefferedLocale.value) else null
        // An empty string is returned when the tag cannot be turned into a locale.
        return displayLanguage ?: ""
    }

    private fun getTrackType(format: Format): Int {
        return run {
            // The sample MIME type is checked first. The codecs string, then the dimensions and
            // then the channel count or sample rate are only checked when the MIME type gives no
            // answer.
            val trackType = format.sampleMimeType?.let { MimeTypes.getTrackType(it) } ?: C.TRACK_TYPE_UNKNOWN
            if (trackType != C.TRACK_TYPE_UNKNOWN) {
                trackType
            } else {
                if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
                    // This return exits getTrackType itself, not only the run block.
                    return C.TRACK_TYPE_VIDEO
                } else if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
                    return C.TRACK_TYPE_AUDIO
                }
                if (format.width != Format.NO_VALUE || format.height != Format.NO_VALUE) {
                    return C.TRACK_TYPE_VIDEO
                }
                if (format.channelCount != Format.NO_VALUE || format.sampleRate != Format.NO_VALUE) {
                    return C.TRACK_TYPE_AUDIO
                }
                C.TRACK_TYPE_UNKNOWN
            }
        }
    }

    /**
     * Empty items are skipped. Non-empty ones are combined pairwise through the exo_item_list
     * resource, so ("English", "", "2.5Mbit") joins only "English" and "2.5Mbit".
     */
    private fun joinLabels(vararg items: String): String {
        var label = ""
        for (item in items) {
            var current = item
            if (current.isNotEmpty()) {
                label = if (TextUtils.isEmpty(label)) {
                    current
                } else {
                    this.resources.getString(R.string.exo_item_list, label, current)
                }
            }
        }

        return label
    }

}
