/*
 * Builds the text shown for assets: translated format and genre labels, day and time labels
 * relative to today, durations, and season/episode tags. The extension properties pick a field by
 * the asset's concrete type and give null or 0 for other types. The label functions read these
 * properties and pass keys or labels through Translator. describe chooses among them by asset
 * type, and the wrappers at the end forward to the two-argument functions.
 */
package app.ui.extensions

import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.isFuture
import dateformat.DateFormatUtils
import app.helpers.plusElement
import org.joda.time.Days
import org.joda.time.LocalDate
import app.di.translation.TimeLabelProvider
import app.di3.Translator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

fun formatLabels(asset: ShortAsset, translator: Translator): List<String> {
    // A missing formats list gives an empty list rather than null.
    return asset.formats?.map { it.translateLabel(translator) }.orEmpty()
}

fun summaryLabels(asset: ShortAsset, translator: Translator): String {
    val formats = formatLabels(asset, translator)
    val genres = genreLabels(asset, translator)
    // Formats come before genres and are joined with joinToString's default comma-and-space
    // separator, giving an empty string when both are empty.
    return (emptyList<String>() + formats + genres).joinToString()
}

fun genreLabels(asset: ShortAsset, translator: Translator): List<String> {
    return asset.genres?.map { it.translateLabel(translator) }.orEmpty()
}

inline fun formatDayLabel(millis: Long, locale: Locale, day: LocalDate): String {
    // The day difference is taken against today's date in the default time zone. Only today gets
    // its own label here; yesterday and tomorrow fall through to the plain date.
    val daysDiff = Days.daysBetween(LocalDate.now(), day).days
    return if (daysDiff == 0) {
        TimeLabelProvider.todayLabel(millis, locale)
    } else {
        DateFormatUtils.formatDate(day.toDate(), locale, DateFormatUtils.dateFormat(locale))
    }
}

fun relativeDayLabel(
    translator: Translator,
    locale: Locale,
    day: LocalDate,
    format: SimpleDateFormat?
): String {
    val daysDiff = Days.daysBetween(LocalDate.now(), day).days
    // Only gaps of exactly -1, 0 and 1 days get words; a day two days ahead, for example, is
    // formatted with format.
    return when (daysDiff) {
        -1 -> translator.translate("sg.ui.yesterday")
        0 -> translator.translate("sg.ui.today")
        1 -> translator.translate("sg.ui.tomorrow")
        else -> DateFormatUtils.formatDate(day.toDate(), locale, format)
    }
}

/**
 * ShortVod's duration is scaled by 1000, while PastAsset's end minus start is used as is;
 * durationLabel then divides by 1000 to get seconds.
 */
val ShortAsset.duration: Long
    get() = when (this) {
        is PastAsset -> this.endTime - this.startTime
        is ShortVod -> this.duration * 1000L
        else -> 0L
    }

fun durationLabel(asset: ShortAsset, translator: Translator): String {
    // Integer division drops the sub-second part, so 90500 ms becomes 90 seconds.
    val durationInSeconds = asset.duration / TimeUnit.SECONDS.toMillis(1)

    return formatDuration(translator, durationInSeconds)
}

val ShortAsset.formats: List<AssetInfo>?
    get() = when (this) {
        is PastAsset -> this.formats
        is ShortSeriesEpg -> this.formats
        is ShortSeriesPvr -> this.formats
        is DownloadAsset -> this.formats
        else -> null
    }

/**
 * For 3725 s this gives hours 1, minutes 2 and seconds 5, and the hm key is used with 1 and 2.
 * Seconds show only when there are no whole minutes or hours, and 0 gives an empty string.
 */
fun formatDuration(translator: Translator, durationInSeconds: Long): String {
    val hours = Math.floorDiv(durationInSeconds, 3600L)
    val minutes = Math.floorDiv(durationInSeconds - hours * 3600L, 60L)
    val seconds = durationInSeconds - hours * 3600L - minutes * 60L
    val msg = with(translator) {
        when {
            hours > 0 && minutes > 0 -> translate("sg.ui.duration.hm", hours, minutes)
            hours > 0 -> translate("sg.ui.duration.h", hours)
            minutes > 0 -> translate("sg.ui.duration.m", minutes)
            seconds > 0 -> translate("sg.ui.duration.s", seconds)
            else -> ""
        }
    }
    return msg
}

val ShortAsset.genres: List<AssetInfo>?
    get() = when (this) {
        is PastAsset -> this.genres
        is ShortVod -> this.genres
        is ShortSeriesVod -> this.genres
        is ShortSeriesEpg -> this.genres
        is ShortSeriesPvr -> this.genres
        is DownloadAsset -> this.genres
        else -> null
    }

fun formatDayLabelFromMillis(millis: Long, translator: Translator, locale: Locale): String {
    // The day is taken in the default time zone, which can differ from the UTC date of millis.
    val day = LocalDate(millis)
    return relativeDayLabel(
        translator = translator,
        locale = locale,
        day = day,
        format = DateFormatUtils.dateFormat(locale)
    )
}

fun formatDateTimeLabel(millis: Long, translator: Translator, locale: Locale): String {
    return formatDayLabelFromMillis(millis, translator, locale) + " " + formatTime(millis, locale)
}

fun primaryLabels(asset: ShortAsset, translator: Translator): String {
    // Only the first format and the first genre are used; each is null when its list is missing or
    // empty.
    val formats = asset.formats?.firstOrNull()?.translateLabel(translator)
    val genres = asset.genres?.firstOrNull()?.translateLabel(translator)
    val meta = emptyList<String>().plusElement(formats).plusElement(genres)
    return meta.joinToString()
}

fun describe(
    asset: ShortAsset,
    translator: Translator,
    locale: Locale,
    isSeriesGrouped: Boolean
): String {
    // Branches are tried in order, so a future ShortEpg gets summary labels even when grouped.
    // Grouping only changes the result for PastAsset and ShortVod.
    return when {
        asset is ShortEpg && isFuture(asset) -> summaryLabels(asset, translator)
        asset is PastAsset && !isSeriesGrouped -> formatDateTimeLabel(
            asset.startTime,
            translator,
            locale
        )

        asset is ShortVod && !isSeriesGrouped -> episodeLabel(asset, translator) ?: summaryLabels(
            asset,
            translator
        )

        else -> summaryLabels(asset, translator)
    }
}

fun AssetInfo.translateLabel(translator: Translator): String {
    // label is the translation key, and title (or empty when null) is given as the alternative.
    return translator.translateOr(label) { title.orEmpty() }
}

val ShortAsset.yearString: String?
    get() = when (this) {
        is ShortVod -> this.year?.takeIf { it > 0 }?.toString()
        is ShortSeriesVod -> this.year?.takeIf { it > 0 }?.toString()
        else -> null
    }

fun episodeLabel(asset: ShortAsset, translator: Translator): String? {
    if (asset !is EpisodeAsset) {
        return null
    }
    // Only the season conversion is guarded: an exception here leaves the season part empty, while
    // one from the episode conversion below is not caught.
    val season = try {
        val season = asset.seriesSeason
        if (season != null && season.toInt() > 0) {
            translator.translate("sg.ui.season.short") + season.toInt()
        } else {
            ""
        }
    } catch (e: Exception) {
        ""
    }
    val episode = asset.seriesEpisode?.toInt()?.let {
        if (it > 0) {
            translator.translate("sg.ui.episode.short") + it
        } else {
            ""
        }
    } ?: ""

    return StringBuilder().apply {
        append(season)
        // The colon follows only a non-blank season, so season 0 with episode 3 yields just the
        // episode part.
        if (isNotBlank()) {
            append(":")
        }
        append(episode)
    }.toString().takeNotBlank
}

fun formatTime(millis: Long, locale: Locale): String {
    val format = DateFormatUtils.timeFormat(locale)
    return format.format(Date(millis))
}

@JvmName("summaryLabelsOf")
fun ShortAsset.summaryLabels(translator: Translator): String = summaryLabels(this, translator)

@JvmName("durationLabelOf")
fun ShortAsset.durationLabel(translator: Translator): String = durationLabel(this, translator)

@JvmName("episodeLabelOf")
fun ShortAsset.episodeLabel(translator: Translator): String? = episodeLabel(this, translator)

@JvmName("primaryLabelsOf")
fun ShortAsset.primaryLabels(translator: Translator): String = primaryLabels(this, translator)

@JvmName("describeOf")
fun ShortAsset.describe(translator: Translator, locale: Locale, isSeriesGrouped: Boolean): String =
    describe(this, translator, locale, isSeriesGrouped)
