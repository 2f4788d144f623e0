/*
 * Decides which single action button a TV asset's details screen shows, and with what text, from
 * the user's entitlements, the asset's timing, saved stop markers and the asset's deals.
 * createButtonModel runs an ordered chain of checks in which each branch returns one ButtonType
 * constant, or null to hide the button. formatLabel then turns that constant's label and
 * parameters into the final text for the ButtonModel. Several branches write a label, subtitle or
 * label parameters into the chosen enum constant before returning it, so that text lives on a
 * shared singleton until the next call that picks the same constant overwrites it. Day and time
 * texts depend on the preferred locale and the current local date.
 */
package app.norvator.tv.norvator.tvapi.details

import android.app.Application
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.model.entitlements.getClosestValidDeal
import app.norvator.tv.norvator.model.entitlements.getOfferIds
import app.norvator.tv.norvator.model.entitlements.isValidInTheFuture
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.UpsellParams
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import app.norvator.tv.norvator.model.tvapi.response.isStreamFinished
import app.norvator.tv.norvator.model.vod.ButtonModel
import features.AppConfigProvider
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ds.prices as dealPrices
import app.norvator.tv.norvator.ds.hasValidDeal
import app.norvator.tv.norvator.ds.isFuture as isFutureAsset
import app.norvator.tv.norvator.ds.isPartOfVODSeries as isPartOfVodSeries
import app.norvator.tv.norvator.ds.isPast
import app.norvator.tv.norvator.ds.startDateLabel
import app.ui.extensions.formatDayLabel
import dateformat.DateFormatUtils
import app.helpers.isNotNullAndNotEmpty
import app.di.translation.TimeLabelProvider
import app.deals.RentInteractor
import app.di3.Translator
import kotlinx.coroutines.flow.StateFlow
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.Days
import org.joda.time.LocalDate

class WatchButtonResolver(
    private val translator: Translator,
    private val rentManager: RentInteractor,
    private val flavorConstants: AppConfigProvider,
    private val sharedPrefs: AppPreferences,
    private val application: Application,
    private val preferredLocale: StateFlow<Locale>
) {

    /**
     * label, subtitle and labelParams are var on enum singletons, so a value written through
     * withLabel, withDateLabel or comingSoonVod stays on that constant for every later caller
     * until another write replaces it. label usually holds a translation key but holds finished
     * text after some withLabel calls.
     */
    enum class ButtonType(
        var label: String,
        val icon: String?,
        val isHighlighted: Boolean,
        val capitals: Boolean,
        var subtitle: String? = null,
        var labelParams: List<String>? = null,
        val posterDrawableIcon: String? = null
    ) {
        WATCH("sg.ui.action.watch", "e94d", true, true),
        WATCH_EPISODE("sg.ui.action.watch.episode_season", "e94d", true, true),
        WATCH_REPLAY_PVR("sg.ui.action.watch.show_date", "e913", true, true),
        WATCH_AGAIN("sg.ui.action.watch.again", "e94d", true, true),
        CONTINUE_WATCHING("sg.ui.action.watch.continue", "e94d", true, true),
        CONTINUE_WATCHING_EPISODE("sg.ui.action.watch.continue.episode_season", "e94d", true, true),
        CONTINUE_REPLAY_PVR("sg.ui.action.watch.continue.show_date", "e913", true, true),
        RENT("", "e9c4", true, true), // label is built from the asset's deals ("rent for", "rent from", "buy plan")
        RENT_NOT_ALLOWED("sg.ui.vod.renting.not_allowed", null, false, false), // renting disabled in this flavor
        GET_NOW("sg.ui.action.getnow", "e9c4", true, true), // when upsell is enabled
        COMING_SOON("sg.ui.details.vod.available_soon", null, false, false),
        DEMO_USER("sg.ui.action.signin", "e9c4", true, true, null, null, "e9c4")  // demo user without entitlement to play
    }

    /**
     * Takes the first matching case in a fixed order: unplayable EPG broadcast, upcoming asset,
     * demo user without entitlement, entitled user, upsell, and finally renting. A null type gives
     * a model whose first flag is false and whose label is null.
     */
    suspend fun createButtonModel(
        episode: ShortAsset,
        rentAsset: ShortAsset?, // when not null, used for renting instead of episode
        channel: ShortChannel?,
        shouldShowEpisodeInfo: Boolean,
        userStopMarkers: UserStopMarkers?
    ): ButtonModel {
        // A null entitlements result makes the user neither demo nor entitled, so the chain falls
        // through to upsell or renting.
        val entitlements = rentManager.getUserEntitlements()
        val isDemoUser = entitlements?.isDemo ?: false
        // Only PastAsset and ShortVod give an answer; any other type gives null, which
        // isAccessibleNow treats as available now.
        val isFutureAsset: Boolean? = isAvailableInFuture(episode)
        val isAccessibleNow = isFutureAsset != true
        val isEntitledToPlay = entitlements?.isEntitledToPlay(episode) ?: false

        var continueWatching = false
        val labelType = when {
            // EPG asset that can't be played (past without replay/deal, or live without deal) -> show broadcast info
            isLiveBroadcast(episode, channel) -> broadcastLabel(episode)
            // upcoming asset the user is entitled to (or demo user) -> show when it becomes available
            isFutureAsset == true && (isEntitledToPlay || isDemoUser) -> resolveUpcoming(episode, isDemoUser)
            isDemoUser && !isEntitledToPlay -> demoButton(null)
            isEntitledToPlay -> {
                val stopMarker = userStopMarkers?.markers?.get(episode.id)
                val streamFinished = stopMarker?.isStreamFinished() ?: false
                // A saved, unfinished stop marker means resume, except for an EPG item that is
                // live right now, which gets the plain watch button instead.
                continueWatching = stopMarker != null && !streamFinished && (episode !is ShortEpg || !episode.isLiveStream())
                when {
                    // A finished stream wins over continuing even though a marker exists.
                    streamFinished -> ButtonType.WATCH_AGAIN
                    continueWatching -> continueWatchingButton(episode)
                    else -> watchButton(episode)
                }
            }
            // Also reached by a future asset that the user neither owns nor demos, because the
            // upcoming case requires entitlement or a demo account.
            !isEntitledToPlay && isUpsellEnabled() -> ButtonType.GET_NOW
            else -> rentButton(rentAsset ?: episode)
        }
        // The progress flag needs both a resumable marker and current availability; the last
        // argument is true only for WATCH and DEMO_USER.
        return ButtonModel(
            labelType != null,
            formatLabel(labelType, episode),
            labelType?.subtitle,
            labelType?.isHighlighted ?: false,
            continueWatching && isAccessibleNow, // progress visible only if accessible right now
            labelType?.icon,
            shouldShowEpisodeInfo,
            labelType?.posterDrawableIcon,
            labelType == ButtonType.WATCH || labelType == ButtonType.DEMO_USER
        )
    }

    /**
     * Parameters set by a branch take priority. Otherwise an EpisodeAsset fills its episode and
     * season into the key, each defaulting to "1", so episode 3 with no season gives "3" and "1".
     * COMING_SOON never receives episode numbers.
     */
    private fun formatLabel(buttonType: ButtonType?, episode: ShortAsset): String? {
        if (buttonType == null) return null
        val episodeLabel: String? = when {
            buttonType.labelParams.isNotNullAndNotEmpty() -> translator.translateWithParams(buttonType.label, buttonType.labelParams!!)
            episode is EpisodeAsset && buttonType != ButtonType.COMING_SOON -> translator.translate(
                buttonType.label,
                episode.seriesEpisode?.toString() ?: "1",
                episode.seriesSeason ?: "1"
            )
            else -> translator.translate(buttonType.label)
        }
        // Locale.ROOT keeps the upper-casing independent of the device locale's casing rules.
        return if (buttonType.capitals) {
            episodeLabel?.uppercase(Locale.ROOT)
        } else {
            episodeLabel
        }
    }

    /**
     * True only for EPG items: a past one with no replay or no valid deal, or a live one when the
     * channel (or the asset itself if no channel is given) has no valid deal. Such items get
     * broadcast time text instead of a play button.
     */
    private fun isLiveBroadcast(asset: ShortAsset, channel: ShortChannel?): Boolean {
        return asset is ShortEpg && (
            (asset.isPast() && (!asset.isReplayAvailable || !asset.hasValidDeal())) ||
                (asset.isLiveStream() && !(channel ?: asset).hasValidDeal())
            )
    }

    private fun isAvailableInFuture(asset: ShortAsset): Boolean? {
        return when (asset) {
            is PastAsset -> asset.isFutureAsset()
            is ShortVod -> asset.isValidInTheFuture()
            else -> null
        }
    }

    /**
     * A VOD becomes COMING_SOON with its availability date, wrapped in the demo button for demo
     * users. An EPG item gets a label unless it started yesterday, in which case null hides the
     * button.
     */
    private fun resolveUpcoming(asset: ShortAsset, isDemoUser: Boolean): ButtonType? {
        return when {
            asset is ShortVod -> {
                val comingSoon = comingSoonVod(asset)
                if (isDemoUser) {
                    demoButton(comingSoon)
                } else {
                    comingSoon
                }
            }
            asset is ShortEpg -> {
                val (label, subtitle) = broadcastTexts(asset)
                if (label != null) {
                    ButtonType.COMING_SOON.withLabel(label, subtitle)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    /**
     * The VOD-series check comes first, so a series episode gets the episode label even if it is
     * also a recording. PVR recordings and past EPG items get their show date as the label
     * parameter.
     */
    private fun continueWatchingButton(asset: ShortAsset) = when {
        asset.isPartOfVodSeries() -> ButtonType.CONTINUE_WATCHING_EPISODE
        asset is ShortPvr || asset is ShortEpg && asset.isPast() -> ButtonType.CONTINUE_REPLAY_PVR.withDateLabel(asset)
        else -> ButtonType.CONTINUE_WATCHING
    }

    /**
     * Same order as continueWatchingButton, using the constants for starting from the beginning.
     */
    private fun watchButton(asset: ShortAsset) = when {
        asset.isPartOfVodSeries() -> ButtonType.WATCH_EPISODE
        asset is ShortPvr || asset is ShortEpg && asset.isPast() -> ButtonType.WATCH_REPLAY_PVR.withDateLabel(asset)
        else -> ButtonType.WATCH
    }

    /**
     * A null or blank option, NONE and UNSUPPORTED all mean upsell is off; any other parsed option
     * turns it on.
     */
    private fun isUpsellEnabled() =
        sharedPrefs.upsellOption?.takeIf { it.isNotBlank() }?.let {
            UpsellParams.UpsellOption.parse(it) !in setOf(UpsellParams.UpsellOption.NONE, UpsellParams.UpsellOption.UNSUPPORTED)
        } ?: false

    /**
     * One price gives "rent for" that price. Several prices give "rent from" the lowest, so prices
     * 300 and 500 give "rent from" with 300. No prices but some offer ids give the plan text, and
     * nothing at all falls back to the watch text.
     */
    private fun rentLabel(asset: ShortAsset): String {
        val prices = asset.dealPrices()
        val offerIds = asset.deals.getOfferIds()
        val price = prices.minOrNull() ?: 0
        return when {
            prices.size == 1 -> translator.translate("sg.ui.action.rent.for", UViewVod.getPriceString(application, price, flavorConstants.getAppsFlyerKey(), translator))
            prices.size > 1 -> translator.translate("sg.ui.action.rent.from", UViewVod.getPriceString(application, price, flavorConstants.getAppsFlyerKey(), translator))
            offerIds.isNotEmpty() -> translator.translate("sg.ui.action.buy_plan")
            else -> translator.translate("sg.ui.action.watch")
        }
    }

    /**
     * Stores the finished past-broadcast sentence as COMING_SOON's label; non-EPG assets give
     * null.
     */
    private fun broadcastLabel(asset: ShortAsset): ButtonType? =
        if (asset is ShortEpg) pastBroadcastText(asset)?.let { ButtonType.COMING_SOON.withLabel(it) } else null

    /**
     * Keeps DEMO_USER's current label and moves the coming-soon text, translated with its
     * parameters, into the subtitle. Without a coming-soon button the subtitle is cleared.
     */
    private fun demoButton(comingSoonButton: ButtonType?): ButtonType =
        ButtonType.DEMO_USER.withLabel(
            text = ButtonType.DEMO_USER.label,
            subtitleText = comingSoonButton?.run {
                translator.translateWithParams(label, labelParams)
            }
        )

    private fun pastBroadcastText(asset: ShortEpg): String? {
        val locale = preferredLocale.value
        // Days from today to the start date: an offset of -1 gives the yesterday key, 0 gives the
        // today key, and any other offset, such as -3, gives the weekday key from dayName.
        val daysAgo = Days.daysBetween(LocalDate.now(), LocalDate(asset.startTime)).days
        val showDay = when (daysAgo) {
            -1 -> "sg.ui.yesterday"
            0 -> "sg.ui.today"
            else -> dayName(asset.startTime)
        }
        val date = translator.translate(showDay)
        val time = TimeLabelProvider.todayLabel(asset.startTime, locale)
        return translator.translate("sg.ui.details.broadcast_channel.past", date, time)
    }

    /**
     * Returns a label and an optional subtitle for an upcoming EPG item, and the subtitle is null
     * whenever the item has no channel title. A start yesterday gives no texts at all. Today uses
     * the today wording; any later day uses the future wording with a formatted date and a
     * weekday-specific subtitle.
     */
    private fun broadcastTexts(asset: ShortEpg): Pair<String?, String?> {
        val dateText = asset.startDateLabel()
        val locale = preferredLocale.value
        // Formatted once and reused by both subtitle forms.
        val time = DateFormatUtils.timeFormat(locale).format(Date(asset.startTime))
        val daysFromNow = Days.daysBetween(LocalDate.now(), LocalDate(asset.startTime)).days
        return when {
            daysFromNow == -1 -> null to null
            daysFromNow == 0 -> {
                val dateLabel = TimeLabelProvider.todayLabel(asset.startTime, locale)
                val label = translator.translate("sg.ui.details.watch_program.today", dateLabel)
                val subtitle = asset.channelTitle?.let { channelName ->
                    translator.translate("sg.ui.details.broadcast_channel.today", channelName, dateText, time)
                }
                label to subtitle
            }
            else -> {
                val dateLabel = with(TimeLabelProvider) { asset.startTime.formatDate(locale) }
                val label = translator.translate("sg.ui.details.watch_program.future", dateLabel)
                val subtitle = asset.channelTitle?.let { channelName ->
                    futureBroadcastText(asset.startTime, time, channelName)
                }
                label to subtitle
            }
        }
    }

    /**
     * The weekday comes from the timestamp through a default Calendar instance, and the matching
     * key is filled with the start time and channel title.
     */
    private fun futureBroadcastText(timestamp: Long, assetStartTime: String, channelTitle: String): String {
        val calendarInstance = Calendar.getInstance()
        calendarInstance.timeInMillis = timestamp
        val day = when (calendarInstance[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> "sg.ui.details.broadcast_channel.future.monday"
            Calendar.TUESDAY -> "sg.ui.details.broadcast_channel.future.tuesday"
            Calendar.WEDNESDAY -> "sg.ui.details.broadcast_channel.future.wednesday"
            Calendar.THURSDAY -> "sg.ui.details.broadcast_channel.future.thursday"
            Calendar.FRIDAY -> "sg.ui.details.broadcast_channel.future.friday"
            Calendar.SATURDAY -> "sg.ui.details.broadcast_channel.future.saturday"
            Calendar.SUNDAY -> "sg.ui.details.broadcast_channel.future.sunday"
            else -> ""
        }
        return translator.translate(day, assetStartTime, channelTitle)
    }

    /**
     * Returns a translation key, not text; pastBroadcastText translates it.
     */
    private fun dayName(timestamp: Long): String {
        val calendarInstance = Calendar.getInstance()
        calendarInstance.timeInMillis = timestamp
        return when (calendarInstance[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> "sg.ui.day.monday"
            Calendar.TUESDAY -> "sg.ui.day.tuesday"
            Calendar.WEDNESDAY -> "sg.ui.day.wednesday"
            Calendar.THURSDAY -> "sg.ui.day.thursday"
            Calendar.FRIDAY -> "sg.ui.day.friday"
            Calendar.SATURDAY -> "sg.ui.day.saturday"
            Calendar.SUNDAY -> "sg.ui.day.sunday"
            else -> ""
        }
    }

    /**
     * Uses the start time of the deal returned by getClosestValidDeal. No deals or no start time
     * gives null, so the caller shows no button, or a demo button without a subtitle.
     */
    private fun comingSoonVod(asset: ShortVod): ButtonType? {
        return asset.deals?.takeIf { it.isNotEmpty() }?.getClosestValidDeal()?.startTime?.let {
            ButtonType.COMING_SOON.also { button ->
                button.withLabel("sg.ui.details.vod.available_soon")
                // Must come after withLabel, because withLabel clears labelParams.
                button.labelParams = listOf(
                    formatDayLabel(
                        it.toLong(),
                        preferredLocale.value,
                        LocalDate(it.toLong())
                    )
                )
            }
        }
    }

    /**
     * With renting off, the not-allowed button shows even for assets without deals. Otherwise at
     * least one deal must have both a name and a price, or null hides the button.
     */
    private fun rentButton(asset: ShortAsset): ButtonType? {
        return if (!flavorConstants.isFeatureRenting()) {
            ButtonType.RENT_NOT_ALLOWED
        } else {
            val deals = asset.deals
            if (deals.isNullOrEmpty()) {
                null
            } else if (deals.none { it.name != null && it.price != null }) {
                null
            } else {
                // formatLabel later passes this finished text to translator.translate as the
                // label.
                ButtonType.RENT.withLabel(rentLabel(asset))
            }
        }
    }

    /**
     * Only a PastAsset supplies a date; for any other asset the parameters are set to null, so a
     * date left from an earlier call is not reused.
     */
    private fun ButtonType.withDateLabel(asset: ShortAsset) = apply {
        labelParams = (asset as? PastAsset)?.startDateLabel()?.let { listOf(it) }
    }

    /**
     * Replaces label and subtitle and clears labelParams, so a caller that needs parameters must
     * set them afterwards.
     */
    private fun ButtonType.withLabel(text: String, subtitleText: String? = null) = apply {
        label = text
        subtitle = subtitleText
        labelParams = null
    }
}
