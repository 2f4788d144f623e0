package jobs.play

import android.content.Intent
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
}
