package jobs.start

import android.app.Activity
import android.content.Intent
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import com.google.android.material.button.MaterialButton
import app.di.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** App launch and force update: the splash asks the provision for the sign-in API, then goes on after the login. */
@RunWith(RobolectricTestRunner::class)
class AppLaunchTest : ServerTest() {

    private fun launchAndSignIn(): Pair<SplashActivity, Intent> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The provision offers the TV API sign-in: the splash opens it for a result (skipping the permission request).
        val login = await("the sign-in screen") {
            shadowOf(splash).nextStartedActivityForResult?.intent?.takeIf { it.component != null }
        }
        assertEquals(TvApiLoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("key_login_on_start", false))
        return splash to login
    }

    private fun next(activity: Activity) = await("the next screen") { shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } }

    @Test
    fun launchSignsInThenOpensMainScreen() {
        val (splash, login) = launchAndSignIn()
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null)

        assertEquals(TVApiMainActivity::class.java.name, next(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun newerMinimumVersionForcesUpdate() {
        val (splash, login) = launchAndSignIn()
        // The configuration asks for a build newer than this one.
        component.appPreferences.minAppVersion = 1717682324
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null)

        val update = next(splash)
        assertEquals(ForceUpdateActivity::class.java.name, update.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, update.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val screen = Robolectric.buildActivity(ForceUpdateActivity::class.java, update).setup().get()
        screen.findViewById<MaterialButton>(ViewIds.force_update_button).performClick()
        assertEquals("market", shadowOf(screen).nextStartedActivity.data!!.scheme)
        assertTrue(!screen.isFinishing)

        // Once the build is recent enough the update screen gives way to the splash.
        component.appPreferences.minAppVersion = 1
        val back = Robolectric.buildActivity(ForceUpdateActivity::class.java, update).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(back).nextStartedActivity.component!!.className)
        assertTrue(back.isFinishing)
    }
}
