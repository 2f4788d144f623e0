package jobs.play

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.di.ViewIds
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsViewModel
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import login.GenericActionsBottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.tvapi.TvApiServer

/** The demo user ("Try it for free") on the details page of vod1, an asset it may not play. */
@RunWith(RobolectricTestRunner::class)
class DemoUserTest {

    private lateinit var server: TvApiServer

    @After
    fun stop() = server.stop()

    private fun openDetails(): TvApiDetailsActivity {
        server = signIn("", "", "demo")
        val intent = Intent(RuntimeEnvironment.getApplication(), TvApiDetailsActivity::class.java).putExtra("key_short_asset_id", "vod1")
        return Robolectric.buildActivity(TvApiDetailsActivity::class.java, intent).setup().get()
    }

    /** The shown view with the translation of [key], once laid out (layout waits for the next frame). */
    private fun TvApiDetailsActivity.awaitShown(key: String): View = waitFor {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        window.decorView.withText(ExApplication.instance.translator.translate(key))
    }

    private fun View.withText(text: String): View? = when {
        this is TextView && isShown && this.text.toString().equals(text, ignoreCase = true) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Its SIGN IN opens the sign-in sheet, whose Sign in opens the TV API sign-in form. */
    @Test
    fun signInOpensTheSheetAndItsSignInTheForm() {
        val page = openDetails()
        page.awaitShown("sg.ui.action.signin").performClick()
        val sheet = waitFor { page.supportFragmentManager.fragments.firstOrNull { it is GenericActionsBottomSheetDialog } }
        waitFor { sheet.view?.findViewById<View>(ViewIds.primaryButton)?.takeIf { it.isShown } }.performClick()
        assertEquals(TvApiLoginActivity::class.java.name, waitFor { shadowOf(page).nextStartedActivity }.component!!.className)
    }

    /** The download the server refuses it (403) says so on the page. */
    @Test
    fun refusedDownloadSaysSo() {
        val page = openDetails()
        val asset = (runBlocking { ExApplication.appComponent().assetApi().singleAsset("vod1") } as SuccessResult).data
        ViewModelProvider(page, ExApplication.getViewModelFactory())[TvApiDetailsViewModel::class.java].downloadAsset(asset, 0, "details")
        page.awaitShown("sg.ui.error.something.wrong")
    }
}
