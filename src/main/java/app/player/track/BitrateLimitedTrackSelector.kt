package app.player.track

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import player.ads.StatisticsController

/**
 * [DefaultTrackSelector] that uses [BitrateLimitedTrackSelection], so formats marked in
 * [ExcludedFormatList] are skipped during adaptive track selection.
 */
@UnstableApi
class BitrateLimitedTrackSelector(
    context: Context,
    statisticController: StatisticsController,
    val bitrateLimitationController: ExcludedFormatList
) : DefaultTrackSelector(context, BitrateLimitedTrackSelection.Factory(statisticController, bitrateLimitationController))
