/*
 * Drives the legacy sign-in from the demo start to the device list, against a stub server whose
 * brand list, set as a system property, puts the brand on SAPI. The demo start's members picker is
 * answered, and the SSO form is posted with OkHttp with its redirect handed to the SSO activity.
 * That activity's result goes back to the login screen, where one of two devices is deleted.
 */
package jobs.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import resources.R
import stubs.tvapi.TvApiServer

/** The legacy (SAPI) sign-in of a brand without authenticators, after the demo start: ben, at his limit of 2 devices, removes one. */
@RunWith(RobolectricTestRunner::class)
class SapiDeviceLimitTest {
    /**
     * Set inside the test, since the property must be in place before the server starts.
     */
    private lateinit var server: TvApiServer

    @After
    fun stop() {
        server.stop()
        // Cleared so later tests in the same JVM start their server without it.
        System.clearProperty("tvapi.sapiBrands")
    }

    /**
     * Depth-first search of the view tree for the first WebView, or null if there is none.
     */
    private fun View.webView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).webView() }
        else -> null
    }

    @Test
    fun signInAtTheDeviceLimitRemovesAListedDevice() {
        System.setProperty("tvapi.sapiBrands", "exampleapp")
        server = TvApiServer.start(0)
        val context = ExApplication.instance
        // commit writes at once, so both URLs are stored before any activity is built.
        context.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putString("kCustomerId", server.tvapiUrl()).commit()
        context.getSharedPreferences("baseUrl", Context.MODE_PRIVATE).edit().putString("baseUrl", server.sapiUrl()).commit()
        // The app's start: the demo user, whose profile Demo is chosen on "Who's watching?".
        val start = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(context, LoginActivity::class.java).putExtra("isLoginAtStart", true)).setup().get()
        val members = awaitValue { shadowOf(start).nextStartedActivityForResult?.takeIf { it.intent.component?.className == MembersActivity::class.java.name } }
        // Answers the picker as if profile 4 had been chosen.
        shadowOf(start).receiveResult(members.intent, Activity.RESULT_OK, Intent().putExtra("id_key", "4"))
        awaitValue { start.isFinishing.takeIf { it } }
        // Clears the starts recorded so far, so the waits on the next activity do not pick up the
        // members screen already answered.
        shadowOf(start).clearNextStartedActivities()
        // The sign-in's options: this flavour has the SSO page alone, opened at once.
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(context, LoginActivity::class.java).putExtra("showLoginOptions", true)).setup().get()
        val started = awaitValue { shadowOf(login).nextStartedActivityForResult }
        val sso = Robolectric.buildActivity(SSOLoginActivity::class.java, started.intent).setup().get()
        // The page's form posted as the browser does; its redirect goes to the web view's client.
        val page = awaitValue { shadowOf(sso.window.decorView.webView()).lastLoadedUrl }
        val form = FormBody.Builder().add("redirect_uri", "app://sso/callback").add("login", "ben@example.com").add("password", "ben123").build()
        // Redirects are not followed, so the reply's Location header gives the callback URL the
        // web view's client would get.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).post(form).build()).execute().use { it.header("Location")!! }
        sso.handleUrl(redirect)
        awaitValue { sso.isFinishing.takeIf { it } }
        shadowOf(login).receiveResult(started.intent, shadowOf(sso).resultCode, shadowOf(sso).resultIntent)

        val list = login.findViewById<RecyclerView>(R.id.listDevices)
        assertEquals(2, awaitValue { list.adapter?.itemCount?.takeIf { it > 0 } })
        // Measuring with spec 0 (unspecified) and laying out on a 1000 by 2000 box makes the list
        // create its item views, so getChildAt(0) has a row.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).findViewById<View>(R.id.trash_icon).performClick()
        awaitValue { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Signed in as ben: his profiles are offered.
        awaitValue { shadowOf(login).nextStartedActivity?.takeIf { it.component?.className == MembersActivity::class.java.name } }
    }
}
