package jobs.play

import android.net.Uri
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.offline.DownloadRequest
import app.injection.DownloadViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import com.google.gson.Gson
import downloads.StoredDownload
import kotlinx.coroutines.runBlocking
import offline.createDownloadRequest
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
        val component = ExApplication.appComponent()
        val asset = runBlocking { component.assetApi().singleAsset("vod2") } as SuccessResult
        val data = Gson().toJson(StoredDownload(createDownloadRequest(null, asset.data))).toByteArray()
        component.offlineDownloadManager.downloadManager.addDownload(
            DownloadRequest.Builder("vod2", Uri.parse(server.baseUrl() + "media/x/index.m3u8")).setData(data).build())

        val list = ViewModelProvider(ViewModelStore(), ExApplication.getViewModelFactory()).get(DownloadViewModel::class.java)
        val shown = waitFor { list.observeDownloads(); list.findAssetTitle("vod2") }
        assertEquals("Harbour Lights", shown)
    }
}
