package jobs.play

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import app.injection.DownloadViewModel
import app.norvator.tv.norvator.ExApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tvapi.TvApiServer

/** J32: "My downloads" lists what the download index holds, under the asset's title. */
@RunWith(RobolectricTestRunner::class)
class DownloadsListTest {

    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    @Test
    fun downloadsListShowsTheStoredAsset() {
        server = signIn("anna@example.com", "anna123")
        storeDownload(server, "vod2")

        val list = ViewModelProvider(ViewModelStore(), ExApplication.getViewModelFactory()).get(DownloadViewModel::class.java)
        val shown = waitFor { list.observeDownloads(); list.findAssetTitle("vod2") }
        assertEquals("Harbour Lights", shown)
    }
}
