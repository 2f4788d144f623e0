/*
 * Defines what the application implements so shorts code can create streaming sessions for players
 * and receive views through ShortsBinder.
 */
package shorts.player

import androidx.media3.exoplayer.ExoPlayer
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import tv.zenmetor.smartlib.session.streaming.StreamingSession
import tv.norvator.shorts.ShortsView

interface ShortsComponentProvider {
    fun createStreamingSession(player: ExoPlayer, assetMediaUrl: AssetMediaUrl): StreamingSession
    fun attachView(shortsView: ShortsView)
}
