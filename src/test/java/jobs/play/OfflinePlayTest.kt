/*
 * Robolectric tests of OfflinePlayerActivity. Each test signs anna in against a local TV API
 * server, puts vod3 in the download index through storeDownload, and starts the activity with a
 * downloadId extra naming that download. Playback setup does not finish at once, so every check
 * polls with waitFor until the player has a current media item. It then checks the item's URI, the
 * position it resumes at after a back press, or the key set id in its DRM settings.
 */
package jobs.play

import android.content.Intent
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import org.junit.After
import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.tvapi.TvApiServer

/** The offline player opens a stored download and plays its media from the download. */
@RunWith(RobolectricTestRunner::class)
class OfflinePlayTest {

    /**
     * Set by signIn at the start of each test; stop reads it after every test.
     */
    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    @Test
    fun offlinePlayerPlaysTheStoredDownload() {
        server = signIn("anna@example.com", "anna123")
        storeDownload(server, "vod3")
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity::class.java).putExtra("downloadId", "vod3")
        val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get().player

        // This stays null until the activity has loaded the download into the player, so waitFor
        // keeps idling.
        val playing = waitFor { player.currentMediaItem?.localConfiguration?.uri?.toString() }
        // This is the same URI that storeDownload put in the download request.
        assertEquals(server.baseUrl() + "media/vod3/index.m3u8", playing)
    }

    /** A download played again starts where its last playing was left (with back). */
    @Test
    fun downloadPlayedAgainStartsWhereItWasLeft() {
        server = signIn("anna@example.com", "anna123")
        storeDownload(server, "vod3")
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity::class.java).putExtra("downloadId", "vod3")
        val first = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get()
        val prefs = ExApplication.appComponent().appPreferences
        // The progress ticks of playing keep the stop marker up to date.
        waitFor { first.onProgress(200_000); prefs.localTvapiStopMarker?.takeIf { it.stopMarker.position == 210_000L } }
        // 300 000 ms is past the 210 000 marker, so a saved 300 000 can only come from this seek.
        first.player.seekTo(300_000)
        first.onBackPressed()
        // Back stores the position under the download id, and 0 is the default while nothing is
        // saved.
        waitFor { RuntimeEnvironment.getApplication().getSharedPreferences("downloads_stop_markers", 0).getLong("vod3", 0).takeIf { it == 300_000L } }

        val again = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get().player
        // let yields the position only once an item is loaded, so a position read before loading
        // is not taken as the answer.
        assertEquals(300_000L, waitFor { again.currentMediaItem?.let { again.currentPosition } })
    }

    /** A protected download plays with its offline licence (its key set) in the item's DRM settings. */
    @Test
    fun protectedDownloadPlaysWithItsOfflineLicence() {
        server = signIn("anna@example.com", "anna123")
        // These key set bytes must come back unchanged in the item's DRM configuration.
        storeDownload(server, "vod3", byteArrayOf(7, 42))
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity::class.java).putExtra("downloadId", "vod3")
        val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get().player
        val drm = waitFor { player.currentMediaItem?.localConfiguration?.drmConfiguration }
        assertArrayEquals(byteArrayOf(7, 42), drm.keySetId)
    }
}
