package jobs.play

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.res.Configuration
import androidx.media3.common.C
import androidx.media3.common.Player
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.player.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.player.ui.PlayerActivity2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import stubs.tvapi.TvApiServer

/** J27: the player screen asks the server for the asset's media URL and plays the source it names. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {

    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    /** Signs anna in and opens the player screen on the asset [id], as its details page does. */
    private fun openPlayer(id: String): PlayerActivity = startPlayer(id).get()

    private fun startPlayer(id: String): ActivityController<PlayerActivity> {
        if (!::server.isInitialized) server = signIn("anna@example.com", "anna123")
        val asset = runBlocking { ExApplication.appComponent().assetApi().singleAsset(id) } as SuccessResult
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra("emptyAsset", asset.data)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    @Test
    fun playerReachesTheServersMediaSource() {
        val player = openPlayer("vod3")
        val media = waitFor { player.currentAssetMediaUrl }
        assertEquals("vod3", media.asset.id)
        assertTrue(media.mediaUrl.url, media.mediaUrl.url.startsWith(server.baseUrl() + "media/pl-"))
        // The server's media is one the client plays here: the player gets ready.
        waitFor { player.playerController.player?.playbackState?.takeIf { it == Player.STATE_READY } }
        // Its controls lie apart on screen: toolbar on top, play/pause between the seek buttons, the seek bar row below.
        val rects = listOf(R.id.playerToolbarView, R.id.seekBackward, R.id.playPause, R.id.seekForward, R.id.progress, R.id.scrub_bar, R.id.duration)
            .map { id -> Rect().also { player.findViewById<View>(id).getGlobalVisibleRect(it) } }
        assertTrue(rects.none { it.isEmpty })
        rects.forEachIndexed { i, a -> rects.drop(i + 1).forEach { b -> assertFalse("$a overlaps $b", Rect.intersects(a, b)) } }
    }

    @Test
    fun mediaTheServerRefusesShowsItsErrorAndOkClosesThePlayer() {
        // Tomorrow's first programme of ch1 is not on air yet: its media request answers 403 NOT_AVAILABLE.
        val tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
        val player = openPlayer("ch1-$tomorrow")
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.endsWith("(NOT_AVAILABLE)"))
        assertFalse(player.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { player.isFinishing.takeIf { it } }
    }

    /** J27: the next-episode card names the episode's genre in the user's language. */
    @Test
    fun nextEpisodeCardNamesTheGenre() {
        server = signIn("anna@example.com", "anna123")
        runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") }
        val next = runBlocking { ExApplication.appComponent().assetApi().singleAsset("ep102") } as SuccessResult
        val card = BingeWatchingView(RuntimeEnvironment.getApplication()).apply { setData(next.data) }
        val line = card.findViewById<TextView>(R.id.episode_secondary_subtitle)
        assertEquals("2020, Drama (46 min)", waitFor { line.text.toString().takeIf { it.isNotEmpty() } })
    }

    /** J26: an asset its owner's app plays goes to the system as the owner's deep link, and the player closes. */
    @Test
    fun partnersAssetOpensInItsOwnersApp() {
        val player = openPlayer("vod6")
        waitFor { player.isFinishing.takeIf { it } }
        val view = generateSequence { shadowOf(player).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("canalplus://play?content=vod6", view.dataString)
    }

    /** The track panel lists the media's audio languages and its subtitle with Off: each pick is the player's choice, Off leaves no text track. */
    @Test
    fun trackPanelPicksAudioAndSubtitleAndOffTurnsSubtitlesOff() {
        val player = openPlayer("vod1")
        val exo = player.playerController.player!!
        waitFor { player.playerController.getTracks().takeIf { it.size == 3 } }
        runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") }
        player.openTrackSelection()
        pick(player, "French")
        assertEquals("fr", exo.trackSelectionParameters.overrides.values.single { it.type == C.TRACK_TYPE_AUDIO }.mediaTrackGroup.getFormat(0).language)
        pick(player, "English", 1) // the subtitle: the audio's English comes first
        waitFor { exo.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT).takeIf { it } }
        pick(player, "Off")
        waitFor { exo.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT).takeIf { !it } }
    }

    /** A player in its picture-in-picture window stops when a new playback starts ("pip_close") or when the user closes the window. */
    @Test
    fun pipPlayerClosesOnANewPlaybackOrWhenItsWindowCloses() {
        val player = openPlayer("vod1")
        waitFor { player.currentAssetMediaUrl }
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("pip_close"))
        waitFor { player.takeIf { !it.isFinishing } }
        player.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("pip_close"))
        waitFor { player.isFinishing.takeIf { it } }

        val closed = startPlayer("vod1")
        closed.get().enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        closed.pause().stop()
        closed.get().onPictureInPictureModeChanged(false, Configuration())
        assertTrue(closed.get().isFinishing)
    }

    /** With fingerprinting on for the account (-Dtvapi.fingerprintTimeInterval), its key shows over the playing media. */
    @Test
    fun fingerprintOverlayShowsOverPlayback() {
        System.setProperty("tvapi.fingerprintTimeInterval", "1")
        try {
            val overlay = openPlayer("vod1").findViewById<TextView>(R.id.fingerprint_overlay)
            // The overlay's interval runs on the main looper's clock.
            assertTrue(waitFor { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); overlay.text.takeIf { overlay.isShown } }.startsWith("FP-"))
        } finally {
            System.clearProperty("tvapi.fingerprintTimeInterval")
        }
    }

    /** Past the account's stream limit the server refuses the playback's start: the player shows its message, plays nothing, and OK closes it. */
    @Test
    fun streamLimitRefusalShowsAndStopsThePlayer() {
        System.setProperty("tvapi.maxStreams", "0")
        try {
            val player = openPlayer("vod1")
            runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") }
            val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Too many screens are playing at once"))
            assertEquals(null, player.currentAssetMediaUrl)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { player.isFinishing.takeIf { it } }
        } finally {
            System.clearProperty("tvapi.maxStreams")
        }
    }
}

/** Clicks the [n]-th shown row of the player's track panel named [name]. */
fun pick(player: PlayerActivity2, name: String, n: Int = 0) {
    val rows = waitFor {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // a frame lays the lists out
        ArrayList<View>().apply { player.trackSelectionView.findViewsWithText(this, name, View.FIND_VIEWS_WITH_TEXT) }
            .filter { (it as TextView).text.toString() == name }.takeIf { it.size > n }
    }
    rows[n].performClick()
}
