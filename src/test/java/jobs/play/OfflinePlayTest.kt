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

/** J28: the offline player opens a stored download and plays its media from the download. */
@RunWith(RobolectricTestRunner::class)
class OfflinePlayTest {

    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    @Test
    fun offlinePlayerPlaysTheStoredDownload() {
        server = signIn("anna@example.com", "anna123")
        storeDownload(server, "vod3")
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity::class.java).putExtra("downloadId", "vod3")
        val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get().player

        val playing = waitFor { player.currentMediaItem?.localConfiguration?.uri?.toString() }
        assertEquals(server.baseUrl() + "media/vod3/index.m3u8", playing)
    }

    /** A download played again starts at the stop marker its last playing left. */
    @Test
    fun downloadPlayedAgainResumesAtItsStopMarker() {
        server = signIn("anna@example.com", "anna123")
        storeDownload(server, "vod3")
        ExApplication.appComponent().stopMarkerController.startTracking(startMarker = 300_000, duration = 600_000, tvapiId = "vod3")
        waitFor { RuntimeEnvironment.getApplication().getSharedPreferences("downloads_stop_markers", 0).all["vod3"] }
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity::class.java).putExtra("downloadId", "vod3")
        val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get().player
        assertEquals(300_000L, waitFor { player.currentMediaItem?.let { player.currentPosition } })
    }

    /** A protected download plays with its offline licence (its key set) in the item's DRM settings. */
    @Test
    fun protectedDownloadPlaysWithItsOfflineLicence() {
        server = signIn("anna@example.com", "anna123")
        storeDownload(server, "vod3", byteArrayOf(7, 42))
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity::class.java).putExtra("downloadId", "vod3")
        val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get().player
        val drm = waitFor { player.currentMediaItem?.localConfiguration?.drmConfiguration }
        assertArrayEquals(byteArrayOf(7, 42), drm.keySetId)
    }
}
