package jobs.account

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.config.AboutFragment
import app.config.AboutViewModel
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.webpage.WebPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The about page names the TV API endpoint the app talks to and opens the licences. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun aboutNamesTheEndpointAndOpensTheLicences() {
        local.component.appPreferences.saveAuthentication(AuthenticationApi.TVAPI)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AboutFragment()).commitNow()

        assertEquals("${local.server.tvapiUrl()} (Android)", activity.findViewById<TextView>(R.id.environment_text).text.toString())
        activity.findViewById<TextView>(R.id.licences_button).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, next.component?.className)
        assertEquals("file:///android_asset/licenses.html", next.getStringExtra("url"))
        // The app ships that page, and it lists the libraries.
        assertTrue(activity.assets.open("licenses.html").bufferedReader().readText().contains("OkHttp"))

        // Under SAPI the base URL shows only once a channel id is stored.
        local.component.appPreferences.saveAuthentication(AuthenticationApi.SAPI)
        assertNull(local.component.viewModelFactory.create(AboutViewModel::class.java).getApiDescription())
    }
}
