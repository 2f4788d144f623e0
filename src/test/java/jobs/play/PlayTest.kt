package jobs.play

import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.res.Configuration
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.player.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.player.ui.BasePlayerActivity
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import mobiledata.MobileDataUsageViewModel
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import java.time.ZoneOffset
import stubs.tvapi.TvApiServer

/** The player screen asks the server for the asset's media URL and plays the source it names. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {

    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    /** Signs anna in and opens the player screen on the asset [id], as its details page does. */
    private fun openPlayer(id: String, settings: () -> Unit = {}): PlayerActivity = startPlayer(id, settings).get()

    private fun startPlayer(id: String, settings: () -> Unit = {}): ActivityController<PlayerActivity> {
        if (!::server.isInitialized) server = signIn("anna@example.com", "anna123")
        settings()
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

    /** The next-episode card names the episode's genre in the user's language. */
    @Test
    fun nextEpisodeCardNamesTheGenre() {
        server = signIn("anna@example.com", "anna123")
        runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") }
        val next = runBlocking { ExApplication.appComponent().assetApi().singleAsset("ep102") } as SuccessResult
        val card = BingeWatchingView(RuntimeEnvironment.getApplication()).apply { setData(next.data) }
        val line = card.findViewById<TextView>(R.id.episode_secondary_subtitle)
        assertEquals("2020, Drama (46 min)", waitFor { line.text.toString().takeIf { it.isNotEmpty() } })
    }

    /** An asset its owner's app plays goes to the system as the owner's deep link, and the player closes. */
    @Test
    fun partnersAssetOpensInItsOwnersApp() {
        val player = openPlayer("vod6")
        waitFor { player.isFinishing.takeIf { it } }
        val view = generateSequence { shadowOf(player).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("canalplus://play?content=vod6", view.dataString)
    }

    /** Puts the device on mobile data (or Wi-Fi) and tells the app, as the system does. */
    private fun onNetwork(cellular: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(if (cellular) NetworkCapabilities.TRANSPORT_CELLULAR else NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /** On mobile data the chosen mobile-data quality caps the stream, on Wi-Fi nothing does; with "Wi-Fi only" mobile data is refused. */
    @Test
    fun mobileDataSettingsReachThePlayer() {
        lateinit var settings: MobileDataUsageViewModel
        val player = openPlayer("vod3") {
            runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") }
            settings = ExApplication.getViewModelFactory().create(MobileDataUsageViewModel::class.java)
            settings.selectOption(settings.buildOptions().first { it is OptionModel.OptionLow })
            onNetwork(cellular = true)
        }
        waitFor { player.currentAssetMediaUrl }
        val exo = player.playerController.player!!
        assertEquals(500_000, exo.trackSelectionParameters.maxVideoBitrate)
        onNetwork(cellular = false)
        waitFor { exo.trackSelectionParameters.maxVideoBitrate.takeIf { it == Int.MAX_VALUE } }

        // "Wi-Fi only": going on mobile data while playing shows its notice, whose OK closes the player.
        settings.setWifiOnly(true)
        onNetwork(cellular = true)
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals("Play and download only over Wi-Fi", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { player.isFinishing.takeIf { it } }

        // Opened on mobile data, it asks for no media at all.
        val refused = Robolectric.buildActivity(PlayerActivity::class.java, player.intent).setup().get()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it != dialog && it.isShowing } }
        assertEquals(null, refused.currentAssetMediaUrl)
    }

    /** A channel's player lists the channels; a first tap opens the list, a second plays that channel, a long press opens its page. */
    @Test
    fun channelListPlaysAChannelAndOpensItsPage() {
        val player = openPlayer("ch1")
        val list = waitFor { player.findViewById<View>(R.id.liveTvView).findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.adapter?.itemCount == 3 } }
        val row = { i: Int -> list.scrollToPosition(i); waitFor { list.findViewHolderForAdapterPosition(i)?.itemView } }
        row(1).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("ch1", player.currentShortAsset?.id)
        row(1).performClick()
        waitFor { player.currentAssetMediaUrl?.takeIf { it.asset.id == "ch2" } }
        row(2).performLongClick()
        val page = generateSequence { shadowOf(player).nextStartedActivity }.first { it.component?.className == TvApiDetailsActivity::class.java.name }
        assertEquals("ch3", (page.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
    }

    /** A tap hides the controls and the next shows them again; each double tap moves the position 10 s on with its cue. */
    @Test
    fun tapsToggleTheControlsAndADoubleTapSeeks() {
        val player = openPlayer("vod1")
        val exo = waitFor { player.playerController.player?.takeIf { it.playbackState == Player.STATE_READY } }
        exo.pause()
        val controls = player.playerControlView
        controls.tap(1)
        assertTrue(controls.areControlsGone)
        controls.tap(1)
        assertFalse(controls.areControlsGone)
        // Each double tap shows its 10 s cue while it plays, the second as the first.
        val cue = player.findViewById<View>(R.id.forward)
        repeat(2) {
            val before = exo.currentPosition
            controls.tap(2, wait = 300)
            assertEquals(before + 10_000, exo.currentPosition)
            assertEquals(View.VISIBLE, cue.visibility)
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        }
        assertFalse(controls.areControlsGone)
    }

    /** The toolbar's items put the title in my list and take anna's favourite channel One out of the favourite channels and back. */
    @Test
    fun toolbarItemsAddToMyListAndTheFavourites() {
        val player = openPlayer("ch1")
        waitFor { player.currentAssetMediaUrl }
        val menu = player.playerControlView.toolbar.menu
        menu.performIdentifierAction(R.id.actionBookmark, 0)
        // The notice the bookmark manager gives when the server added it (the key: no translations are loaded here).
        assertEquals("sg.ui.notification.bookmark.added", waitFor { ShadowToast.getTextOfLatestToast() })
        val isFav = { fav: Boolean -> waitFor { player.playerControlView.currentDataModel?.isFav?.takeIf { it == fav } } }
        // The star starts filled, as One is a favourite; each tap turns it once the server took the change.
        isFav(true)
        menu.performIdentifierAction(R.id.actionFavorite, 0)
        isFav(false)
        menu.performIdentifierAction(R.id.actionFavorite, 0)
        isFav(true)
    }

    /** While the seek bar is dragged the playing position does not pull it back; the release seeks there. */
    @Test
    fun seekBarDragHoldsItsPlaceAndSeeksOnRelease() {
        val player = openPlayer("vod1")
        val exo = waitFor { player.playerController.player?.takeIf { it.playbackState == Player.STATE_READY } }
        val bar = player.findViewById<SeekBar>(R.id.scrub_bar)
        waitFor { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); bar.max.takeIf { it > 0 } }
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width * 0.4f, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.width * 0.6f, bar.height / 2f, 0))
        val dragged = bar.progress
        assertTrue(dragged > exo.currentPosition + 10_000)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(dragged, bar.progress)
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.width * 0.6f, bar.height / 2f, 0))
        waitFor { exo.currentPosition.takeIf { it >= dragged } }
    }

    /** Touches on the view below its centre, as a finger's tap ([times] 2: a double tap), then [wait] ms. */
    private fun View.tap(times: Int, wait: Long = 1000) {
        val t = SystemClock.uptimeMillis()
        repeat(times) { k ->
            dispatchTouchEvent(MotionEvent.obtain(t + 150L * k, t + 150L * k, MotionEvent.ACTION_DOWN, width / 2f, height * 0.7f, 0))
            dispatchTouchEvent(MotionEvent.obtain(t + 150L * k, t + 150L * k + 50, MotionEvent.ACTION_UP, width / 2f, height * 0.7f, 0))
        }
        ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS)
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
            // The translations are in before the player opens, so its message can't be built from the untranslated label.
            val player = openPlayer("vod1") { runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") } }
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
fun pick(player: BasePlayerActivity, name: String, n: Int = 0) {
    val rows = waitFor {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // a frame lays the lists out
        ArrayList<View>().apply { player.trackSelectionView.findViewsWithText(this, name, View.FIND_VIEWS_WITH_TEXT) }
            .filter { (it as TextView).text.toString() == name }.takeIf { it.size > n }
    }
    rows[n].performClick()
}
