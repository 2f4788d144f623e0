/*
 * Checks, against the stub server of ServerTest, that logging out ends the session and that the
 * no-connection screen closes when the network returns. The logout test signs in with raw HTTP,
 * listens for the logout event before calling logOut, and then probes the server with the old
 * token. The connectivity test swaps the shadowed network and broadcasts each change.
 */
package jobs.start

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import app.account.AccountViewModel
import app.di.ViewIds
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Log out and the no-connection screen. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest : ServerTest() {

    private val http = OkHttpClient()

    /**
     * Runs the request synchronously and returns the body whatever the status code, so an error
     * reply is read like any other; use closes the response.
     */
    private fun call(request: Request.Builder): String = http.newCall(request.build()).execute().use { it.body!!.string() }

    @Test
    fun accountLogOutEndsTheSession() = runBlocking {
        // Anna signs in through the provisioned form; the session login takes its SSO token.
        val form = call(Request.Builder().url(server.tvapiUrl() + "auth/login")
            .post("""{"credentials":{"login":"anna@example.com","password":"anna123"}}""".toRequestBody("application/json".toMediaType())))
        // Stored before login, since the logout event is expected to report this same API.
        component.appPreferences.saveAuthentication(AuthenticationApi.TVAPI)
        val sessions = component.sessionHandler
        sessions.login(SSOTokenStrategy.SSOToken(JsonParser.parseString(form).asJsonObject["ssoToken"].asString))
        // Taken now because the handler holds no session after logout, and the server probe needs
        // the old token.
        val token = sessions.token!!
        component.appPreferences.selectedRegion = "be"
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is subscribed
        // before logOut emits; resuming on the IO pool keeps its completion off the runBlocking
        // thread.
        val loggedOut = async(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) { sessions.logOutEvent.first() }

        ExApplication.getViewModelFactory().create(AccountViewModel::class.java).logOut()

        await("the logout event") { loggedOut.takeIf { it.isCompleted } }
        assertEquals(AuthenticationApi.TVAPI, loggedOut.await())
        assertFalse(sessions.isLoggedIn)
        // The device keeps its region: the next sign-in starts on the welcome page.
        assertEquals("be", component.appPreferences.selectedRegion)
        // The server no longer knows the session.
        assertNotEquals("true", call(Request.Builder().url(server.tvapiUrl() + "session").header("Authorization", "Bearer $token")))
    }

    @Test
    fun noConnectionScreenClosesWhenTheNetworkReturns() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Replaces the shadowed active network with a Wi-Fi one, connected or not, then broadcasts
        // the connectivity change and drains the main looper so receivers run before the caller
        // asserts.
        fun network(connected: Boolean) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected))
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        network(false)
        // Built while offline, so the screen shows its message and stays open until the next
        // change.
        val screen = Robolectric.buildActivity(NoConnectionActivity::class.java).setup().get()
        assertEquals(component.translator.translate("sg.ui.error.internet.connection"),
            screen.findViewById<TextView>(ViewIds.no_connection_message).text.toString())
        assertFalse(screen.isFinishing)

        network(true)
        assertTrue(screen.isFinishing)
    }
}
