package jobs.play

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.injection.DownloadViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.tvapi.TvApiServer

/** "My downloads" lists what the download index holds, under the asset's title. */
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

    /** The downloads screen shows "Storage full" once the downloads stop on a full storage. */
    @Test
    fun downloadsScreenShowsStorageFull() {
        server = signIn("anna@example.com", "anna123")
        runBlocking { ExApplication.appComponent().newTranslationsUseCase().sync("en") }
        val screen = Robolectric.buildActivity(NoConnectionActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.downloads_button).performClick()
        ExApplication.appComponent().offlineDownloadManager.fullStorageEvent.value = true
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals("Free some space to download more.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** The downloads screen shows its empty state while there is no download, and hides it once one comes in. */
    @Test
    fun downloadsScreenHidesTheEmptyStateOnceADownloadComesIn() {
        server = signIn("anna@example.com", "anna123")
        val screen = Robolectric.buildActivity(NoConnectionActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.downloads_button).performClick()
        // The screen's own load, again until its list is listened to (a load done before that is lost).
        val downloads = ViewModelProvider(screen, ExApplication.getViewModelFactory()).get(DownloadViewModel::class.java)
        val empty = waitFor { downloads.observeDownloads(); screen.findViewById<View>(R.id.empty_container)?.takeIf { it.isVisible } }
        storeDownload(server, "vod2")
        waitFor { screen.findViewById<RecyclerView>(R.id.list).adapter?.itemCount?.takeIf { it > 0 } }
        assertFalse(empty.isVisible)
    }
}
