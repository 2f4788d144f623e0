/*
 * Checks that a signed-in user who has the partner app installed reaches the migration screen's
 * authenticate step, and that its action opens an ACTION_VIEW intent carrying a migration token.
 * The setup order is fixed: point the app at the stub server, fetch the provision, get an SSO
 * token over HTTP, save the TV API choice, log the session in, store the token and install the
 * partner package. The test then hosts MigrationFragment in a bare FragmentActivity, presses next,
 * reads the step it moved to, presses that step's action and polls for the started activity.
 */
package jobs.migration

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.di.ViewIds
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.migration_process.MigrationFragment
import app.norvator.tv.norvator.migration_process.MigrationFragmentHelper
import app.norvator.tv.norvator.migration_process.MigrationStep
import app.norvator.tv.norvator.migration_process.MigrationStepFragment
import app.norvator.tv.norvator.model.common.SpecificOwners
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.tvapi.TvApiServer

/** The migration screen picks the step, whose action opens the partner app with the server's migration token. */
@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    /**
     * Started as the instance is built, so each test has its own server; stop closes it after the
     * test.
     */
    private val server = TvApiServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun signedInUserWithThePartnerAppIsSentThereWithAMigrationToken() {
        val app = RuntimeEnvironment.getApplication()
        // kCustomerId holds the server URL. commit() writes it at once, before the component and
        // the provision fetch read it.
        app.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putString("kCustomerId", server.tvapiUrl()).commit()
        val component = ExApplication.appComponent()
        // The provision must be loaded before the migration screen picks its step.
        runBlocking { component.getProvisionRepository().fetch() }
        // A signed-in user (the token call goes through the session) holding a device secret.
        val sso = ssoToken("anna@example.com", "anna123")
        // The TVAPI choice is saved before login, and the token is stored after the session
        // exists.
        component.appPreferences.saveAuthentication(AuthenticationApi.TVAPI)
        runBlocking { component.sessionManager.login(SSOTokenStrategy.SSOToken(sso)) }
        component.appPreferences.ssoToken = sso
        // Registering a PackageInfo under the partner's package name makes the package manager
        // report the partner app as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = SpecificOwners.CANAL_PLUS.packageName })

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Setting the app theme lets the fragment's views inflate with the app's theme attributes.
        activity.setTheme(R.style.AppTheme)
        activity.setContentView(FrameLayout(activity).apply { id = ViewIds.fragmentContainer })
        // commitNow() attaches the fragment at once, so its views can be found on the next line.
        activity.supportFragmentManager.beginTransaction().add(ViewIds.fragmentContainer, MigrationFragment()).commitNow()
        activity.findViewById<View>(ViewIds.migrationNext).performClick()
        // Idling the main looper runs the work the click posted, including the move to the step
        // fragment.
        ShadowLooper.idleMainLooper()

        // The cast fails the test if anything other than a MigrationStepFragment now fills the
        // container.
        val step = activity.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) as MigrationStepFragment
        assertEquals(MigrationStep.AUTHENTICATE, MigrationFragmentHelper.getMigrationStep(step))
        step.requireView().findViewById<View>(ViewIds.migrationStepAction).performClick()
        // The token is fetched off the main thread: wait for the partner app to be opened.
        var opened = shadowOf(activity).nextStartedActivity
        // Polls at most 100 times, about 5 s of sleeps plus looper idling. If nothing was started
        // by then, opened stays null and the !! below fails the test.
        for (i in 0 until 100) {
            if (opened != null) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
            opened = shadowOf(activity).nextStartedActivity
        }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        // The intent's URI is passed as the failure message, so a missing token shows the URI
        // actually opened.
        assertTrue(opened.dataString, opened.dataString!!.contains("?token=mig-"))
    }

    /**
     * Posts {"credentials":{"login":…,"password":…}} to auth/login and returns the response's
     * "ssoToken" string. use closes the response body.
     */
    private fun ssoToken(login: String, password: String): String {
        val body = JsonObject().apply {
            add("credentials", JsonObject().apply { addProperty("login", login); addProperty("password", password) })
        }
        return OkHttpClient().newCall(Request.Builder().url(server.tvapiUrl() + "auth/login")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject.get("ssoToken").asString }
    }
}
