/*
 * Derives display and state data for ShortAsset and its subtypes. This covers image choice, icon
 * codes for quality, audio and subtitles, validity and date labels, series and channel lookups,
 * deal availability and recording matching. Icon codes from the quality and language helpers go to
 * appendIcons, which sizes each code with iconDimensions and appends it as an IconSpan glyph to a
 * SpannableStringBuilder. appendParentalIcons passes the builder from appendPrefixIcon into
 * appendCategoryIcons, so both sets of icons end up in one string. Text labels come from the
 * translator resolved through ExApplication.appComponent(), and time checks compare against now or
 * currentTvApiTime.
 */
package app.norvator.tv.norvator.ds

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.model.entitlements.OfferEntitlement
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetCredit
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetLanguage
import app.norvator.tv.norvator.model.tvapi.AssetTrack
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.sdkBasedQuality
import app.norvator.tv.norvator.model.utils.currentTvApiTime
import app.norvator.tv.norvator.model.utils.distinctOrNull
import app.ui.DateLabelFormatter
import ui.IconSpan
import app.ui.RatingIconMapper
import app.ui.extensions.describe
import app.ui.extensions.durationLabel
import app.ui.extensions.episodeLabel
import app.ui.extensions.formats
import app.ui.extensions.genres
import app.ui.extensions.primaryLabels
import app.ui.extensions.summaryLabels
import app.seasonlabel.SeasonLabelProvider
import app.di.locale.LocaleUtils
import features.AppConfigProvider
import ads3.RatingCategories
import dateformat.DateFormatUtils
import theme.ThemeColors
import tv.norvator.norvator_components.fontDrawable
import util.getColorCompat
import theme.ColorRes2
import res.DimenRes
import pvr.ContentItem
import com.google.gson.Gson
import java.util.Date
import java.util.Locale
import org.joda.time.Duration
import org.joda.time.LocalDate

/**
 * Only LANDSCAPE images reach sdkBasedQuality, which picks among them.
 */
fun ShortAsset.landscapeImage(): AssetImage? = images.filter { it.type == AssetImageType.LANDSCAPE }.sdkBasedQuality()

fun ShortAsset.liveThumbnail(): AssetImage? = images.filter { it.type == AssetImageType.LIVE_THUMBNAIL }.sdkBasedQuality()

/**
 * Inserted before an icon in appendIcons whenever spacing is needed.
 */
private const val SPACING = "   "

private const val DURATION_LIMIT = 2L
private const val MIN_MINUTES = 2L
/**
 * Remaining time below this many hours makes formatValidity show an hour count.
 */
private const val DAY_IN_HOURS = 24L
/**
 * Remaining time below this many days, but at least a day, makes formatValidity show a day count.
 */
private const val EIGHT_DAYS = 8L
/**
 * From this many days on, formatValidity shows a fixed six-month text instead of a date.
 */
private const val HALF_YEAR_LIMIT = 182L
/**
 * Matched exactly in qualityIcons, and both exactly and by substring in videoQualityIcon.
 */
private const val UHD = "UHD"
private const val HD = "HD"

/**
 * Unknown icon codes fall back to the default dimension pair. getDimensionPixelSize turns each
 * dimension into whole pixels.
 */
private fun Context.iconDimensions(icon: String): Pair<Int, Int> {
    val (widthRes, heightRes) = when (icon) {
        "e97a" -> DimenRes.hdIconWidth to DimenRes.hdIconHeight
        "e9bf" -> DimenRes.uhdIconWidth to DimenRes.uhdIconHeight
        "e9e0" -> DimenRes.defaultIconWidth to DimenRes.defaultIconHeight
        "e9e1" -> DimenRes.stereoIconWidth to DimenRes.stereoIconHeight
        "e9e2" -> DimenRes.monoIconWidth to DimenRes.monoIconHeight
        "e9dd" -> DimenRes.dolbyDigitalIconWidth to DimenRes.dolbyDigitalIconHeight
        "e9de" -> DimenRes.atmosIconWidth to DimenRes.atmosIconHeight
        "e9df" -> DimenRes.defaultIconWidth to DimenRes.defaultIconHeight
        else -> DimenRes.defaultIconWidth to DimenRes.defaultIconHeight
    }

    return resources.getDimensionPixelSize(widthRes) to
        resources.getDimensionPixelSize(heightRes)
}

/**
 * A stored language code is used only when it is non-null and not blank; otherwise the device
 * locale applies.
 */
private fun currentLocale(): Locale =
    ExApplication.appComponent().appPreferences.languageCode?.takeIf { it.isNotBlank() }?.let(LocaleUtils::asLocale)
        ?: LocaleUtils.getDeviceLocale()

/**
 * This is a getter, so every access looks the translator up on the app component again.
 */
private val tvApiClient get() = ExApplication.appComponent().translator

/**
 * The receiver is an end timestamp in milliseconds. Duration truncates to whole days and hours,
 * and the checks run in order: half year, then hours, then days, then date. For example, 30 hours
 * left gives days=1 and hours=30, which skips the hours branch and shows 1 day. 20 minutes left
 * gives hours=0, which is raised to 1 hour. A timestamp already passed gives negative hours, which
 * is also shown as 1 hour.
 */
fun Long.formatValidity(): String {
    val (days, hours) = Duration(this - now).run { standardDays to standardHours }
    return when {
        // The count 6 is passed as a fixed argument to the translation.
        days >= HALF_YEAR_LIMIT -> tvApiClient.translate("sg.ui.period.validity.until.months", 6)
        hours < DAY_IN_HOURS -> tvApiClient.translate("sg.ui.period.validity.hours", hours.coerceAtLeast(1))
        days < EIGHT_DAYS -> tvApiClient.translate("sg.ui.period.validity.days", days)
        else -> tvApiClient.translate(
            "sg.ui.period.validity.until.date",
            DateFormatUtils.formatDate(
                Date(this),
                currentLocale(),
                DateFormatUtils.dateFormat(currentLocale())
            )
        )
    }
}

/**
 * An icon is returned only when the asset's minimum age is strictly above the user's parental age.
 * For example, age 16 against a user age of 12 gives an icon, while 12 against 12 gives null.
 */
fun parentalRatingIcon(minimumAge: Int): Int? {
    val userParentalControlAge = ExApplication.dataComponent().norvaRenChecker.parentalControlAge()
    return if (minimumAge > userParentalControlAge) {
        RatingIconMapper.ratingIcon(minimumAge)
    } else null
}

/**
 * A new Gson instance serializes the genres on each call.
 */
fun ShortAsset.jsonGenres(): String {
    val gson = Gson()
    val genres = this.genres
    return gson.toJson(genres)
}

/**
 * pgIcon is a minimum age handed to parentalRatingIcon, not a drawable id. When there is no age
 * and no non-empty prefix, oldBuilder is returned untouched, which may be null.
 */
fun Context.appendPrefixIcon(
    pgIcon: Int = 0,
    prefix: String? = null,
    iconSize: Int = resources.getDimension(DimenRes.iconSize).toInt(),
    oldBuilder: SpannableStringBuilder? = null
): SpannableStringBuilder? {
    if (pgIcon == 0 && prefix.isNullOrEmpty()) return oldBuilder
    val builder = oldBuilder ?: SpannableStringBuilder()
    if (prefix != null) builder.append(prefix)
    if (pgIcon != 0) {
        // A zero resource id from the mapper is skipped, so only the prefix is added.
        parentalRatingIcon(pgIcon)?.takeIf { it != 0 }?.let { pgIconDrawable ->
            VectorDrawableCompat.create(
                resources,
                pgIconDrawable,
                null
            )?.let { iconDrawable ->
                iconDrawable.setBounds(0, 0, iconSize, iconSize)
                // The span covers the single non-breaking space just appended, so the drawable is
                // drawn in place of that character.
                val newSpan = IconSpan(iconDrawable)
                builder.append("\u00A0")
                builder.setSpan(newSpan, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }
    return builder
}

/**
 * With a null or empty category list, oldBuilder comes back unchanged and the prefix is not
 * appended. A category is skipped when it is null or when its rating lookup or icon yields null.
 */
fun Context.appendCategoryIcons(
    categories: List<String?>?,
    size: Int = resources.getDimension(DimenRes.iconSize).toInt(),
    oldBuilder: SpannableStringBuilder? = null,
    prefix: String? = null,
    @ColorRes textColorRes: Int? = null
): SpannableStringBuilder? {
    if (categories.isNullOrEmpty()) return oldBuilder
    val builder = oldBuilder ?: SpannableStringBuilder()
    if (prefix != null) builder.append(prefix)
    categories.forEach { category ->
        category?.let { RatingCategories.findRatingCategory(it) }?.icon?.let { iconRes ->
            val drawable = fontDrawable(iconRes) {
                iconWidth = size
                // An explicit color resource wins. Otherwise the theme's textColorPrimary is used,
                // with iconTint as the fallback.
                color = if (textColorRes != null) ContextCompat.getColor(
                    this@appendCategoryIcons,
                    textColorRes
                ) else {
                    val themeColor = ThemeColors.resolve(
                        this@appendCategoryIcons,
                        android.R.attr.textColorPrimary,
                        this@appendCategoryIcons.getColorCompat(ColorRes2.iconTint)
                    )
                    themeColor
                }
            }

            // A plain space separates an icon from earlier content, such as the prefix, the
            // parental icon or a previous category icon.
            if (builder.isNotEmpty()) builder.append(" ")
            builder.append("\u00A0")
            builder.setSpan(
                IconSpan(drawable), builder.length - 1,
                builder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
    return builder
}

// Parental rating icon first, then the rating category icons
fun Context.appendParentalIcons(
    categories: List<String?>?,
    pgIcon: Int = 0,
    prefix: String? = null,
    iconSize: Int = resources.getDimension(DimenRes.iconSize).toInt(),
    oldBuilder: SpannableStringBuilder? = null,
    @ColorRes textColorRes: Int? = null
): SpannableStringBuilder? =
    appendCategoryIcons(
        categories,
        iconSize,
        appendPrefixIcon(pgIcon, prefix, iconSize, oldBuilder),
        textColorRes = textColorRes
    )

/**
 * Null prices are dropped, and null deals give an empty list.
 */
fun ShortAsset.prices() = deals?.mapNotNull { it.price } ?: emptyList()

/**
 * Spacing is skipped when the builder is empty, for the code used for STEREO, and for the first
 * code in the list. For example, an empty builder always gives false.
 */
fun needsIconSpacing(
    builder: SpannableStringBuilder,
    iconCode: String,
    index: Int?
): Boolean = builder.isNotEmpty() && iconCode != "e9e1" && index != 0

/**
 * Unlike the other append helpers, this always returns a builder, even for an empty code list.
 * Each code gets its size from iconDimensions and the same color rule as the category icons.
 */
fun Context.appendIcons(
    iconCodes: List<String>,
    prefix: String? = null,
    oldBuilder: SpannableStringBuilder? = null,
    @ColorRes textColorRes: Int? = null,
    fromDetailsWithSpacing: Boolean = false
): SpannableStringBuilder? {
    val builder = oldBuilder ?: SpannableStringBuilder()
    if (prefix != null) builder.append(prefix)
    iconCodes.forEach { iconCode ->
        val (width, height) = iconDimensions(iconCode)
        val iconDrawable = fontDrawable(iconCode) {
            iconWidth = width
            iconHeight = height
            color = if (textColorRes != null) ContextCompat.getColor(
                this@appendIcons,
                textColorRes
            ) else ThemeColors.resolve(
                this@appendIcons,
                android.R.attr.textColorPrimary,
                this@appendIcons.getColorCompat(ColorRes2.iconTint)
            )
        }
        // fromDetailsWithSpacing forces SPACING before every icon, including the first.
        val shouldAppendSpacing =
            fromDetailsWithSpacing || needsIconSpacing(builder, iconCode, iconCodes.indexOf(iconCode))

        // Spacing is appended even when the drawable below turns out null.
        if (shouldAppendSpacing) {
            builder.append(SPACING)
        }

        iconDrawable?.let { drawable ->
            builder.append("\u00A0")
            builder.setSpan(
                IconSpan(drawable),
                builder.length - 1,
                builder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    return builder
}

/**
 * Only the four channel-bearing data classes are copied with the new id and title, and a null
 * channel clears both fields. Every other type is returned unchanged. The cast is unchecked
 * because copy yields the concrete class, which is T at runtime.
 */
@Suppress("UNCHECKED_CAST")
fun <T : ShortAsset> T.setChannelData(shortChannel: ShortChannel?): T {
    return when (this) {
        is ShortEpg -> { copy(channelId = shortChannel?.id, channelTitle = shortChannel?.title) as T }
        is ShortSeriesEpg -> { copy(channelId = shortChannel?.id, channelTitle = shortChannel?.title) as T }
        is ShortPvr -> { copy(channelId = shortChannel?.id, channelTitle = shortChannel?.title) as T }
        is ShortSeriesPvr -> { copy(channelId = shortChannel?.id, channelTitle = shortChannel?.title) as T }
        else -> this
    }
}

/**
 * Each string becomes an AssetInfo with a null first field, and a null list stays null.
 */
fun List<String>?.mapToAssetInfoList(): List<AssetInfo>? = this?.map { AssetInfo(null, it) }

/**
 * Only the exact strings "UHD" and "HD" produce codes, so a value such as "UHD 4K" adds nothing.
 */
fun ShortAsset.qualityIcons(): List<String>? =
    ArrayList<String>().apply {
        qualities?.forEach { quality ->
            when (quality) {
                UHD -> add("e9bf")
                HD -> add("e97a")
            }
        }
    }.distinctOrNull()

/**
 * The first quality containing "UHD" or "HD" is found, but an icon comes back only if that entry
 * is exactly one of them. ["SD","HD"] gives the HD code, while ["HD 1080"] gives null.
 */
fun ShortAsset.videoQualityIcon(): String? = when (qualities?.firstOrNull { it.contains(UHD) || it.contains(HD) }) {
    UHD -> "e9bf"
    HD -> "e97a"
    else -> null
}

/**
 * label is preferred over title, and entries with neither are dropped.
 */
fun ShortAsset.stringFormats() = formats?.mapNotNull { it.label ?: it.title }

fun ShortAsset.stringGenres() = genres?.mapNotNull { it.label ?: it.title }

fun PastAsset.isFuture(): Boolean = startTime > currentTvApiTime

fun ShortAsset.titleOrEmpty(): String = episodeLabel(tvApiClient) ?: ""

fun ShortAsset.isAlwaysEpisodeOriented(): Boolean =
    this is ShortEpg || this is ShortPvr || this is ShortSeriesEpg || this is ShortSeriesPvr

/**
 * Only all-digit seasons parse. "S1" gives null, and "" or a number too large for Int also give
 * null through toIntOrNull.
 */
fun ShortAsset.seasonNumber(): Int? {
    return when (this) {
        is EpisodeAsset -> seriesSeason?.takeIf { TextUtils.isDigitsOnly(it) }?.toIntOrNull()
        else -> null
    }
}

/**
 * Both the episode number and the parent series id must be present.
 */
fun ShortAsset.isEpisode(): Boolean = (this as? EpisodeAsset)?.let { asset ->
    asset.seriesEpisode != null && asset.seriesId != null
} ?: false

fun ShortAsset.isSeries(): Boolean =
    type == AssetType.EPG_SERIES || type == AssetType.VOD_SERIES || type == AssetType.PVR_SERIES

/**
 * A ShortVod counts only with hasSeries, a positive episode number and a non-blank season. A
 * ShortSeriesVod always counts.
 */
fun ShortAsset.isPartOfVODSeries(): Boolean {
    return if (this is ShortVod) {
        hasSeries &&
            (seriesEpisode ?: 0) > 0 &&
            !seriesSeason.isNullOrBlank()
    } else {
        this is ShortSeriesVod
    }
}

/**
 * A series asset reports its own id, while an episode reports its parent series id.
 */
fun ShortAsset.seriesAssetId(): String? {
    return when {
        isSeries() -> id
        this is EpisodeAsset -> seriesId
        else -> null
    }
}

fun ShortAsset.needsLiveBadge(adapterImageType: AdapterImageType): Boolean {
    return adapterImageType != AdapterImageType.CIRCLE && this is PastAsset && isLiveStream()
}

/**
 * For a channel, the series title comes from the program currently airing on it, if that program
 * is an episode.
 */
fun ShortAsset.seriesTitle(): String? {
    return when {
        isSeries() -> title
        this is EpisodeAsset -> seriesTitle
        this is ShortChannel -> {
            val episodeAsset = now as? EpisodeAsset
            return episodeAsset?.seriesTitle
        }

        else -> null
    }
}

fun ShortAsset.assetOwnerOrChannelTitle(): String? = when (this) {
    is ShortChannel -> {
        this.title
    }
    is VodAsset -> {
        this.assetOwner?.name
    }
    is ShortAssetWithChannel -> {
        this.channelTitle
    }
    else -> null
}

fun ShortAsset.ownerOrChannelTitle(): String? = when (this) {
    is ShortChannel -> {
        this.title
    }
    is VodAsset -> {
        this.owner
    }
    is ShortAssetWithChannel -> {
        this.channelTitle
    }
    else -> null
}

fun ShortAsset.description(): String? = summaryLabels(tvApiClient)

fun ShortAsset.durationText() = durationLabel(tvApiClient)

/**
 * The season label provider is used only for ShortSeriesVod and only when one is supplied. Every
 * other case goes through describe with the current locale.
 */
suspend fun ShortAsset.loadSeriesSubtitle(
    isSeriesGrouped: Boolean,
    isDeletable: Boolean,
    seriesVodSubtitleProvider: SeasonLabelProvider? = null
): String =
    if (this is ShortSeriesVod && seriesVodSubtitleProvider != null) {
        seriesVodSubtitleProvider.getSeriesLabel(this, isDeletable)
    } else describe(tvApiClient, currentLocale(), isSeriesGrouped)

fun ShortAsset.primaryLabelText(): String? = primaryLabels(tvApiClient)

/**
 * Gives null unless the asset is an episode with both a series title and a series id.
 */
fun ShortAsset.seriesInfo() = (this as? EpisodeAsset)?.let {
    val title = seriesTitle
    val id = seriesId
    if (title != null && id != null) {
        SeriesInfo(title, id)
    } else null
}

/**
 * Channels and trailers always count and ShortVod never does. A PastAsset counts only until its
 * end time, and other types always count.
 */
fun ShortAsset.isLiveOrCurrent() = this is ShortChannel || this is ShortTrailer ||
    (this !is ShortVod && (this !is PastAsset || !isPast()))

fun ShortAsset.isRestart() = isLiveStream() && this !is ShortChannel

/**
 * A channel needs its own restart flag and also a currently airing EPG program whose flag is true.
 */
fun ShortAsset.isRestartAvailable(): Boolean = when (this) {
    is ShortEpg -> isRestartAvailable
    is ShortChannel -> isRestartAvailable && (now as? ShortEpg)?.isRestartAvailable == true
    else -> false
}

/**
 * A PastAsset is downloadable only once it is neither upcoming nor live.
 */
fun ShortAsset.isDownloadable(flavorConstants: AppConfigProvider) =
    downloadAvailable && flavorConstants.isDownloadToGo() && (this !is PastAsset || !isFutureOrLive())

/**
 * Within each language, codes for SDH subtitle tracks are added before audio description codes,
 * and duplicates are removed afterwards.
 */
fun languageIcons(languages: List<AssetLanguage>) = ArrayList<String>().apply {
    languages.forEach { lang ->
        lang.tracks?.forEach { track ->
            when (track.subtitlePurpose) {
                "SDH" -> add("e9df")
            }
        }

        lang.tracks?.forEach { track ->
            when (track.audioDescription) {
                true -> add("e9e0")
                else -> Unit
            }
        }
    }
}.distinctOrNull()

/**
 * Returns the audio quality icons of all audio language tracks, without duplicates.
 */
fun audioQualityIcons(languages: List<AssetLanguage>): List<String>? =
    ArrayList<String>().apply {
        // Only AUDIO-type languages are scanned, and track qualities outside the four listed add
        // nothing.
        languages.forEach { lang ->
            if (lang.type == AssetLanguage.AssetLanguageType.AUDIO) {
                lang.tracks?.forEach { track ->
                    when (track.audioQuality) {
                        AssetTrack.AssetTrackAudioQuality.DOLBY_ATMOS -> add("e9de")
                        AssetTrack.AssetTrackAudioQuality.DOLBY_DIGITAL -> add("e9dd")
                        AssetTrack.AssetTrackAudioQuality.STEREO -> add("e9e1")
                        AssetTrack.AssetTrackAudioQuality.MONO -> add("e9e2")
                        else -> {}
                    }
                }
            }
        }
    }.distinctOrNull()

// Only the first track of the first audio language that has tracks is looked at
fun primaryAudioQualityIcon(languages: List<AssetLanguage>): String? =
    languages
        .filter { it.type == AssetLanguage.AssetLanguageType.AUDIO }
        .firstOrNull { lang -> lang.tracks.isNotEmpty() }
        ?.let { lang ->
            when (lang.tracks.first().audioQuality) {
                AssetTrack.AssetTrackAudioQuality.DOLBY_ATMOS -> "e9de"
                AssetTrack.AssetTrackAudioQuality.DOLBY_DIGITAL -> "e9dd"
                else -> null
            }
        }

/**
 * Gives the SDH code as soon as any language has an SDH subtitle track; the asset itself is not
 * consulted.
 */
fun ShortAsset.subtitleIcon(languages: List<AssetLanguage>): String? =
    languages
        .firstNotNullOfOrNull { lang ->
            lang.tracks
                ?.takeIf { tracks ->
                    tracks.any { track -> track.subtitlePurpose == "SDH" }
                }
                ?.let { "e9df" }
        }

/**
 * Gives the audio description code when any language has a track with audioDescription set to
 * true.
 */
fun ShortAsset.audioDescriptionLabel(languages: List<AssetLanguage>): String? =
    languages
        .firstNotNullOfOrNull { lang ->
            lang.tracks
                ?.takeIf { tracks -> tracks.any { track -> track.audioDescription == true } }
                ?.let { "e9e0" }
        }

fun ShortAsset.anyImage(): AssetImage? = images.sdkBasedQuality()

/**
 * Null entries count as having no thumbnail, and a call with no arguments gives false.
 */
fun anyHasLiveThumbnail(vararg asset: ShortAsset?) =
    asset.any { item -> item?.liveThumbnail() != null }

/**
 * Types not listed report age 0.
 */
fun ShortAsset.age(): Int = when (this) {
    is PastAsset -> age
    is ShortVod -> age
    is ShortSeriesVod -> age
    is ShortSeriesEpg -> age
    is ShortSeriesPvr -> age
    is DownloadAsset -> age
    else -> 0
}

/**
 * Null from availableUntil means no validity label is shown.
 */
fun ShortAsset.validityLabel(offers: List<OfferEntitlement>?): String? {
    val endTimestamp = availableUntil(offers) ?: return null

    return endTimestamp.formatValidity()
}

/**
 * Joda's LocalDate built from a timestamp uses the default time zone, so the relative day follows
 * the device zone.
 */
fun PastAsset.startDateText(): String =
    DateLabelFormatter.formatRelativeDay(LocalDate(startTime), DateFormatUtils.dayFormat(currentLocale()))

fun PastAsset.startDateLabel(): String = startDateText()

/**
 * Formats the start time with the shared UProgram time format.
 */
fun PastAsset.startTimeForProgram(): String = UProgram.TIME_FORMAT.format(Date(startTime))

fun ShortAsset.isAvailableInTheFuture(): Boolean = this.let { if (it is PastAsset) it.isFuture() else false }

fun PastAsset.isFutureOrLive(): Boolean = this.isFuture() || this.isLiveStream()

fun PastAsset.isPast(): Boolean = endTime < currentTvApiTime

/**
 * Gives the latest end time among deals in the user's offers, if that end lies in the future.
 * Sorting descending means the first deal passing the filter is the maximum. If even that has
 * ended, every deal has ended and the result is null. A null endTime counts as 0 and never passes.
 * For example, ends of now-1h, now+2d and now+10d give now+10d.
 */
fun ShortAsset.availableUntil(offers: List<OfferEntitlement>?): Long? {
    val deals = deals ?: return null
    if (deals.isEmpty()) return null

    // Programs that are in the future or live have no end of availability
    val isFutureOrLive = when (this) {
        is ShortEpg -> isFutureOrLive()
        else -> false
    }
    if (isFutureOrLive) return null

    return deals.asSequence()
        .filter { dt -> dt.isInUserOffer(offers) }
        .sortedByDescending { it.endTime }
        .firstOrNull { (it.endTime ?: 0L) - now > 0 }?.endTime
}

/**
 * Null deals give false. If no deal carries both a start and an end, the result is true, and an
 * empty list also gives true. Otherwise at least one deal must be valid.
 */
fun ShortAsset.hasValidDeal() = deals?.run {
    if (any { it.startTime != null && it.endTime != null }) any { it.isDealNotNullAndValid() } else true
} ?: false

fun ShortAsset.trailer(): Boolean = when (this) {
    is ShortVod -> trailer
    is ShortSeriesVod -> trailer
    else -> false
}

/**
 * Only a ShortEpg with NPVR enabled qualifies, and only while it has not ended.
 */
fun ShortAsset.hasNpvrVariant(pvrVariant: ContentItem): Boolean = when {
    this !is ShortEpg -> false
    pvrVariant == ContentItem.NPVR -> this.isNpvrAvailable && (
        isFuture() || !isPast()
        )
    else -> false
}

/**
 * A ShortSeriesPvr is matched by its recordedId, and every other type by seriesAssetId. Null
 * recordings give false.
 */
fun ShortAsset.isSeriesScheduledIn(npvrRecordings: NpvrRecordings?): Boolean =
    npvrRecordings?.scheduledSeries?.any {
        it.seriesId == if (this is ShortSeriesPvr) recordedId else seriesAssetId()
    } == true

fun ShortAsset.channelId(): String? = when (this) {
    is ShortAssetWithChannel -> this.channelId
    is ShortChannel -> this.id
    else -> null
}

/**
 * Unlike channelId(), this returns the channel id of a ShortAssetWithChannel only when
 * hasChannelId is set.
 */
fun ShortAsset.channelIdIfHas(): String? = when (this) {
    is ShortChannel -> id
    is ShortAssetWithChannel -> if (hasChannelId) channelId else null
    else -> null
}

/**
 * The recording must be on the same channel and lie entirely within the asset's start and end
 * times.
 */
fun ShortAsset.isRecordingOf(recording: ShortRecording): Boolean {
    return when (this) {
        is ShortEpg -> recording.channelId == channelId && recording.start >= startTime && recording.end <= endTime
        is ShortPvr -> recording.channelId == channelId && recording.start >= startTime && recording.end <= endTime
        else -> false
    }
}

fun ShortAsset.hasRecordingFor(npvrRecordings: NpvrRecordings?): Boolean =
    npvrRecordings?.recordings?.any { isRecordingOf(it) } == true

/**
 * Any argument that is not NpvrRecordings simply gives false.
 */
fun <T> ShortAsset.isSeriesScheduledAny(recordings: T): Boolean =
    if (recordings is NpvrRecordings) isSeriesScheduledIn(recordings) else false

fun <T> ShortAsset.hasRecordingForAny(recordings: T): Boolean =
    if (recordings is NpvrRecordings) hasRecordingFor(recordings) else false

/**
 * Credits are grouped by roleLabel, falling back to role, and null credits give null.
 */
fun ShortAsset.groupedCredits(): Map<String, List<AssetCredit>>? {
    return credits
        ?.groupBy { it.roleLabel ?: it.role }
}

fun ShortAsset.assetTypeWithTitle(): String = "${type.type}, $title"

fun ShortAsset.countries(): List<Locale>? = when(this) {
    is ShortVod -> countries
    is ShortEpg -> countries
    else -> null
}
