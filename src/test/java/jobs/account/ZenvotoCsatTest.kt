/*
 * Hands a data-only push to a messaging service built by Robolectric while NoConnectionActivity is
 * the created screen. It then waits until that screen has started WebPageActivity and checks its
 * url extra. No sign-in is made first.
 */
package jobs.account

import android.content.Intent
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A CRM (Zenvoto) push asking for a satisfaction survey opens its questionnaire page on the screen shown. */
@RunWith(RobolectricTestRunner::class)
class ZenvotoCsatTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun csatPushOpensTheQuestionnaire() {
        val screen = Robolectric.buildActivity(NoConnectionActivity::class.java).setup().get()
        val survey = local.server.baseUrl() + "csat?q=1"
        // baseurl is sent with a leading space while the assert expects the bare address, so the
        // url must reach the page trimmed.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("crm").setData(mapOf("ems" to "1", "type" to "CSAT", "baseurl" to " $survey")).build())

        val page: Intent = local.await {
            // Pops every started intent recorded so far and keeps the first web page one; await
            // retries, idling the main looper, until one appears.
            generateSequence { shadowOf(screen).nextStartedActivity }.firstOrNull { it.component?.className == WebPageActivity::class.java.name }
        }
        assertEquals(survey, page.getStringExtra("url"))
    }
}
