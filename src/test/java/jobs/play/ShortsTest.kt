/*
 * Signs anna in and asks the server for vod3's media URL, using the app's media parameters. Then
 * it checks that ShortsViewModel turns that URL into a media source whose item URI is the same
 * URL.
 */
package jobs.play

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.di.player.ShortsViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.tvapi.TvApiServer

/** A short clip's media URL from the server becomes the media source the shorts player pool plays. */
@RunWith(RobolectricTestRunner::class)
class ShortsTest {

    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    @Test
    fun shortClipBecomesAMediaSource() = runBlocking {
        server = signIn("anna@example.com", "anna123")
        val component = ExApplication.appComponent()
        // The cast fails with a ClassCastException if the server answers with anything but
        // SuccessResult.
        val mediaUrl = (component.assetApi().mediaUrl("vod3", component.mediaParametersFactory.getMediaParametersRequest()) as SuccessResult).data
        // A new ViewModelStore gives a view model owned by no screen, built by the app's own
        // factory.
        val shorts = ViewModelProvider(ViewModelStore(), ExApplication.getViewModelFactory()).get(ShortsViewModel::class.java)

        // The same URL goes in twice, as the media URL object and as its plain string.
        val source = shorts.createMediaSource(mediaUrl, mediaUrl.url, null, RuntimeEnvironment.getApplication())
        assertEquals(mediaUrl.url, source.mediaItem.localConfiguration!!.uri.toString())
    }
}
