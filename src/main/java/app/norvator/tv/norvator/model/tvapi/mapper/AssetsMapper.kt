/*
 * Converts asset-list and single-asset responses from the TV API into the app's ShortAsset model
 * types. map walks every entry of an AssetListResponse, derives a ProgressViewType from the list's
 * deletable and showProgressLive flags, and hands each entry to mapShortAsset along with the
 * list's showNextBroadcast flag. mapShortAsset picks a model class by the entry's type, fills
 * absent titles, numbers and flags with fixed defaults, and delegates images, overlays, deals and
 * tracks to the other mappers; channels recurse into their now and next entries. Entries that
 * throw while mapping or have an unhandled type become InvalidAsset, which map then removes, so
 * one bad entry does not empty the whole list.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetLanguage
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.EpisodeTimes
import app.norvator.tv.norvator.model.tvapi.InvalidAsset
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.ProgressViewType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortCatchup
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import app.norvator.tv.norvator.model.tvapi.timeInMillis

import java.util.Locale

/**
 * Holds no state: each result depends only on the arguments and on the helper mappers it calls.
 */
object AssetsMapper {
    /**
     * Returns the mapped assets in the same order as source.assets, minus the invalid ones; an
     * empty assets list gives an empty result. isFullAsset is never passed from here, so every
     * list entry is mapped with isFullAsset false.
     */
    fun map(source : AssetListResponse) : List<ShortAsset> {
        return source.assets.map{
            // The try wraps each entry separately. A NullPointerException or JsonParsingException
            // raised while mapping one entry, including one thrown by the nested now/next mapping
            // of a channel, turns only that entry into an InvalidAsset placeholder. The
            // placeholder is dropped by the filter below. Any other exception type is not caught
            // and ends the whole call.
            try {
                // Built from list-level fields only, so every entry gets the same value. Because
                // this call sits inside the try, a caught exception thrown from parse would mark
                // every entry invalid and the result would be empty.
                val parseViewType = ProgressViewType.parse(source.deletable, source.showProgressLive)
                // The when has only an else branch, so every entry is handed to mapShortAsset.
                when {
                    else -> mapShortAsset(
                        shortAssetResponse = it,
                        progressViewType = parseViewType,
                        showNextBroadcast = source.showNextBroadcast)
                } }catch(e: NullPointerException) {InvalidAsset()}
            catch(e: JsonParsingException) {InvalidAsset()}
        }
            .filter { it !is InvalidAsset }
    }

    /**
     * Builds one model object from a single response entry. progressViewType, showNextBroadcast
     * and isFullAsset are copied unchanged into every result type except ShortNav and
     * InvalidAsset; the first two stay null when omitted. Exceptions are not caught here, so
     * callers other than map receive them directly.
     */
    fun mapShortAsset(shortAssetResponse: ShortAssetResponse, progressViewType: ProgressViewType? = null, showNextBroadcast : Boolean? = null, isFullAsset : Boolean = false) : ShortAsset {
        // Dispatches on the entry's type; each branch only reads fields and builds a new object.
        // Unless a branch says otherwise, a missing title falls back to an empty string, missing
        // counts to 0, missing flags to false and missing deals to an empty list before
        // AssetDealMapper runs. Lists such as genres, formats and countries stay null when absent
        // rather than becoming empty.
        return  when (shortAssetResponse.type) {
            // A single broadcast: start and end go through timeInMillis and become 0 when absent,
            // so an entry without a start reports startTime 0. channelId falls back to an empty
            // string here.
            AssetType.EPG ->
                shortAssetResponse.run {
                    // Copies the receiver's params into a local that shadows the property, so
                    // every field read below goes through this one reference.
                    val params = params
                    // Genres and formats keep only each item's title and label as AssetInfo. Each
                    // country code becomes a Locale with no language and that code as its region.
                    ShortEpg(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        overlays = AssetOverlayMapper.map(overlays),
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        seriesId = params.seriesId,
                        seriesSeason = params.seriesSeason,
                        seriesEpisode = params.seriesEpisode,
                        startTime = params.start?.timeInMillis() ?: 0,
                        endTime = params.end?.timeInMillis() ?: 0,
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        formats = params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        qualities = params.qualities,
                        channelId = params.channelId ?: "",
                        age = params.age ?: 0,
                        isRestartAvailable = params.restart ?: false,
                        isReplayAvailable = params.replay ?: false,
                        isNpvrAvailable = params.npvr ?: false,
                        isFullAsset = isFullAsset,
                        isHighlighted = params.isHighlighted ?: false,
                        isLive = params.isLive ?: false,
                        downloadAvailable = params.downloadAvailable ?: false,
                        statsAssetTitle = statsAssetTitle,
                        progressViewType = progressViewType,
                        onDemandId = params.onDemandId,
                        showNextBroadcast = showNextBroadcast,
                        countries = params.countries?.map { country -> Locale("", country) }
                    )
                }
            // A channel: replayDelay and replayExpiry fall back to -1 rather than 0, so a missing
            // value stays distinct from a real zero. lcn falls back to 0.
            AssetType.CHANNEL ->
                shortAssetResponse.run {
                    // now and next are mapped by recursion with the same progressViewType and
                    // showNextBroadcast, but isFullAsset is left at false. The nested results are
                    // not filtered, so an unhandled nested type yields an InvalidAsset inside the
                    // channel. This branch reads params straight from the receiver without a local
                    // copy, and pinProtected is passed without a default.
                    ShortChannel(
                        id = id,
                        title = title ?: "",
                        label = label,
                        images = AssetImageMapper.map(images),
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        lcn = params.lcn ?: 0,
                        replayDelayInSeconds = params.replayDelay ?: -1,
                        replayExpiryInHours = params.replayExpiry ?: -1,
                        isNpvrProtected = params.pinProtected,
                        now = params.now?.let { mapShortAsset(it, progressViewType, showNextBroadcast) },
                        next = params.next?.let { mapShortAsset(it, progressViewType, showNextBroadcast) },
                        isNpvrSupported = params.npvr ?: false,
                        isRestartAvailable = params.restart ?: false,
                        statsAssetTitle = statsAssetTitle,
                        isFullAsset = isFullAsset,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast
                    )
                }
            // An on-demand title: duration, age, year, activationPeriod and rentalPeriod default
            // to 0. The flags sportEvent, isPromo, isNewlyAdded, isNewEpisodes, isLastChance and
            // isAvailableSoon default to false.
            AssetType.VOD ->
                shortAssetResponse.run {
                    val params = params
                    // Each language entry becomes an AssetLanguage: the code goes to isoCode, the
                    // raw type goes through AssetLanguage.parse, and the tracks go through
                    // AssetTrackMapper. owner and trailer are passed through without defaults.
                    ShortVod(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        overlays = AssetOverlayMapper.map(overlays),
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        qualities = params.qualities,
                        downloadAvailable = params.downloadAvailable ?: false,
                        statsAssetTitle = statsAssetTitle,
                        isFullAsset = isFullAsset,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast,
                        duration = params.duration ?: 0,
                        age = params.age ?: 0,
                        year = params.year ?: 0,
                        owner = params.owner,
                        trailer = params.trailer,
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        activationPeriod = params.activationPeriod ?: 0,
                        rentalPeriod = params.rentalPeriod ?: 0,
                        languages = params.languages?.map { AssetLanguage(isoCode = it.code, type = AssetLanguage.parse(varietyType = it.type), isDubbed = it.dubbed,
                            tracks = AssetTrackMapper.map(it.tracks)
                        ) },
                        countries = params.countries?.map { country -> Locale("", country) },
                        seriesId = params.seriesId,
                        seriesSeason = params.seriesSeason,
                        seriesEpisode = params.seriesEpisode,
                        sportEvent = params.sportEvent ?: false,
                        isPromo = params.isPromo ?: false,
                        isNewlyAdded = params.isNewlyAdded ?: false,
                        isNewEpisodes = params.isNewEpisodes ?: false,
                        isLastChance = params.isLastChance ?: false,
                        isAvailableSoon = params.isAvailableSoon ?: false
                    )
                }
            // Combines a broadcast window with on-demand fields such as duration and trailer.
            // start and end become milliseconds, or 0L when absent. Unlike EPG it carries no
            // channelId, formats or countries.
            AssetType.CATCHUP ->
                shortAssetResponse.run {
                    val params = params
                    ShortCatchup(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        overlays = AssetOverlayMapper.map(overlays),
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        startTime = params.start?.timeInMillis() ?: 0L,
                        endTime = params.end?.timeInMillis() ?: 0L,
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        qualities = params.qualities,
                        downloadAvailable = params.downloadAvailable ?: false,
                        isFullAsset = isFullAsset,
                        statsAssetTitle = statsAssetTitle,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast,
                        trailer = params.trailer,
                        duration = params.duration ?: 0,
                        age = params.age ?: 0,
                        seriesId = params.seriesId,
                        seriesSeason = params.seriesSeason,
                        seriesEpisode = params.seriesEpisode,
                        isPromo = params.isPromo ?: false,
                        isNewlyAdded = params.isNewlyAdded ?: false,
                        isNewEpisodes = params.isNewEpisodes ?: false,
                        isLastChance = params.isLastChance ?: false,
                        isAvailableSoon = params.isAvailableSoon ?: false
                    )
                }
            // A recording: channelId is passed without a default, unlike EPG where it falls back
            // to an empty string. recordedId does fall back to an empty string.
            AssetType.PVR ->
                shortAssetResponse.run {
                    val params = params
                    ShortPvr(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        overlays = AssetOverlayMapper.map(overlays),
                        startTime = params.start?.timeInMillis() ?: 0L,
                        endTime = params.end?.timeInMillis() ?: 0L,
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        formats = params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        qualities = params.qualities,
                        downloadAvailable = params.downloadAvailable ?: false,
                        isFullAsset = isFullAsset,
                        statsAssetTitle = statsAssetTitle,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast,
                        channelId = params.channelId,
                        recordedId = params.recordedId ?: "",
                        age = params.age ?: 0,
                        seriesId = params.seriesId,
                        seriesSeason = params.seriesSeason,
                        seriesEpisode = params.seriesEpisode,
                    )
                }
            // Series grouping of broadcasts: it has no start, end or episode numbers of its own,
            // only the per-episode windows in episodeTimes.
            AssetType.EPG_SERIES ->
                shortAssetResponse.run {
                    val params = params
                    ShortSeriesEpg(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        overlays = AssetOverlayMapper.map(overlays),
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        formats = params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        qualities = params.qualities,
                        downloadAvailable = params.downloadAvailable ?: false,
                        statsAssetTitle = statsAssetTitle,
                        isFullAsset = isFullAsset,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast,
                        channelId = params.channelId ?: "",
                        age = params.age ?: 0,
                        isHighlighted = params.isHighlighted ?: false,
                        isLive = params.isLive ?: false,
                        episodeTimes = params.episodeTimes?.map {
                            // start and end are copied as received, without the timeInMillis
                            // conversion that single broadcasts get for their start and end.
                            EpisodeTimes(
                                start = it.start,
                                end = it.end
                            )
                        }
                    )
                }
            // Uses the same defaults as VOD. It has no duration, activation or rental periods,
            // languages or series episode fields.
            AssetType.VOD_SERIES ->
                shortAssetResponse.run {
                    val params = params
                    ShortSeriesVod(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        overlays = AssetOverlayMapper.map(overlays),
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        qualities = params.qualities,
                        downloadAvailable = params.downloadAvailable ?: false,
                        statsAssetTitle = statsAssetTitle,
                        isFullAsset = isFullAsset,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast,
                        age = params.age ?: 0,
                        year = params.year ?: 0,
                        owner = params.owner,
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        sportEvent = params.sportEvent ?: false,
                        isPromo = params.isPromo ?: false,
                        isNewlyAdded = params.isNewlyAdded ?: false,
                        isNewEpisodes = params.isNewEpisodes ?: false,
                        isLastChance = params.isLastChance ?: false,
                        isAvailableSoon = params.isAvailableSoon ?: false,
                        trailer = params.trailer,
                        countries = params.countries?.map { country -> Locale("", country) }
                    )
                }
            // A navigation tile, built directly rather than through run. It has no deals or
            // description and ignores progressViewType, showNextBroadcast and isFullAsset. The
            // entry's own title feeds title while params.title feeds componentTitle, and
            // params.assetsParams is handed on as params.
            AssetType.NAV ->
                ShortNav(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    component = shortAssetResponse.params.component,
                    source = shortAssetResponse.params.source,
                    label = shortAssetResponse.label,
                    componentTitle = shortAssetResponse.params.title,
                    params = shortAssetResponse.params.assetsParams,
                    internalTitle = shortAssetResponse.params.internalTitle,
                    pinProtected = shortAssetResponse.params.pinProtected
                )
            // Handles channelId and recordedId the same way as PVR, but has no start, end or
            // series episode fields.
            AssetType.PVR_SERIES ->
                shortAssetResponse.run {
                    val params = params
                    ShortSeriesPvr(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        overlays = AssetOverlayMapper.map(overlays),
                        isFullAsset = isFullAsset,
                        statsAssetTitle = statsAssetTitle,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast,
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        qualities = params.qualities,
                        age = params.age ?: 0,
                        channelId = params.channelId,
                        recordedId = params.recordedId ?: "",
                        formats = params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                        downloadAvailable = params.downloadAvailable ?: false
                    )
                }
            // Has no overlays. Languages and countries are mapped the same way as for VOD.
            AssetType.TRAILER ->
                shortAssetResponse.run {
                    val params = params
                    ShortTrailer(
                        id = id,
                        title = title ?: "",
                        label = label,
                        description = desc,
                        images = AssetImageMapper.map(images),
                        deals = AssetDealMapper.map(deals ?: listOf()),
                        ratingCategories = params.ratingCategories,
                        credits = params.credits,
                        qualities = params.qualities,
                        statsAssetTitle = statsAssetTitle,
                        isFullAsset = isFullAsset,
                        progressViewType = progressViewType,
                        showNextBroadcast = showNextBroadcast,
                        duration = params.duration ?: 0,
                        age = params.age ?: 0,
                        year = params.year ?: 0,
                        owner = params.owner,
                        genres = params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                        languages = params.languages?.map { AssetLanguage(isoCode = it.code, type = AssetLanguage.parse(varietyType = it.type), isDubbed = it.dubbed,
                            tracks = AssetTrackMapper.map(it.tracks)
                        ) },
                        countries = params.countries?.map { country -> Locale("", country) }
                    )
                }
            else -> InvalidAsset()
        }
    }
}
