/*
 * Starts WebPageActivity through its start helper, takes the intent Robolectric recorded on the
 * application and builds the activity from it, so the page reads the extras that start wrote. A
 * second build, from an intent with no extras, checks that the page finishes itself.
 */
package jobs.account

import android.content.Intent
import android.webkit.WebView
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.webpage.WebPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The in-app web page loads the link it is opened with; without a link it closes. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun pageLoadsItsLinkAndClosesWithoutOne() {
        val app = RuntimeEnvironment.getApplication()
        val faq = local.server.baseUrl() + "faq"
        WebPageActivity.start(app, faq, "FAQ")
        // Robolectric records the start instead of launching; nextStartedActivity pops that
        // recorded intent.
        val intent = shadowOf(app).nextStartedActivity
        val page = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        // lastLoadedUrl is the shadow WebView's record of the last loadUrl call.
        assertEquals(faq, shadowOf(page.findViewById<WebView>(R.id.web_page_view)).lastLoadedUrl)

        val empty = Robolectric.buildActivity(WebPageActivity::class.java, Intent(app, WebPageActivity::class.java)).setup().get()
        assertTrue(empty.isFinishing)
    }
}
