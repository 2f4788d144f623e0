package jobs.play

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.common.C
import androidx.media3.exoplayer.offline.Download
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.tvapi.TvApiServer

/** A download asked on the details page runs to its end in the download index, without the download service. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    @Test
    fun detailsPageDownloadsTheAsset() {
        assertEquals(Download.STATE_COMPLETED, download("vod1"))
    }

    /** The offline player offers the download's subtitle with Off: a pick selects it, Off leaves no text track. */
    @Test
    fun offlinePlayerPicksTheSubtitleAndOffTurnsItOff() {
        download("vod1")
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity::class.java).putExtra("downloadId", "vod1")
        val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, intent).setup().get()
        waitFor { player.player.currentTracks.groups.takeIf { it.size == 4 } }
        runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") }
        player.openTrackSelection()
        pick(player, "English", 1) // the subtitle: the audio's English comes first
        waitFor { player.player.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT).takeIf { it } }
        pick(player, "Off")
        waitFor { player.player.currentTracks.isTypeSelected(C.TRACK_TYPE_TEXT).takeIf { !it } }
    }

    /** Signs anna in and downloads the asset [id] as its details page does; the download's final state. */
    private fun download(id: String): Int {
        server = signIn("anna@example.com", "anna123")
        // media3 downloads only over a validated connection, which Robolectric's network is not.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val component = ExApplication.appComponent()
        val asset = (runBlocking { component.assetApi().singleAsset(id) } as SuccessResult).data
        val details = ViewModelProvider(ViewModelStore(), ExApplication.getViewModelFactory()).get(TvApiDetailsViewModel::class.java)

        details.downloadAsset(asset, 0, "details")

        val index = component.offlineDownloadManager.downloadManager.downloadIndex
        var state = index.getDownload(id)?.state
        val end = System.currentTimeMillis() + 60_000
        while (state != Download.STATE_COMPLETED && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
            state = index.getDownload(id)?.state
        }
        return state ?: -1
    }
}
