/*
 * Checks that logging out ends the session by two routes: calling the AccountViewModel directly,
 * and sending the log-out fragment result inside TvApiLoginActivity opened for the account
 * function. Each test first signs in against a LocalServer. It then waits until the session
 * handler reports logged out and checks that the preferences agree.
 */
package jobs.account

import android.os.Bundle
import app.account.AccountViewModel
import app.account.ui.AccountFragment
import app.login2.TvApiLoginContract
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import org.robolectric.Robolectric
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account page of a signed-in user logs out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A new server for each test instance, stopped in stop().
     */
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun logOutEndsTheSession() = runBlocking {
        local.signIn()
        val account = local.component.viewModelFactory.create(AccountViewModel::class.java)
        // Precondition: the sign-in must have left the preferences logged in.
        assertTrue(local.component.appPreferences.isLoggedIn())

        account.logOut()
        // The lambda returns non-null only once the session handler is logged out, so the logout
        // is waited for instead of being assumed done when logOut returns.
        local.await { true.takeIf { !local.component.sessionHandler.isLoggedIn } }
        assertFalse(local.component.appPreferences.isLoggedIn())
    }

    @Test
    fun accountPageLogOutEndsTheSession() = runBlocking {
        local.signIn()
        // Opens the login activity in its account mode.
        val intent = TvApiLoginContract().createIntent(ExApplication.instance, AuthenticationFunction.Account)
        val page = Robolectric.buildActivity(TvApiLoginActivity::class.java, intent).setup().get()
        // The account page's Log out, as AccountSettingsFragment reports it in this activity.
        page.supportFragmentManager.setFragmentResult(AccountFragment.REQUEST_KEY_LOGOUT_ACTION, Bundle())
        local.await { true.takeIf { !local.component.sessionHandler.isLoggedIn } }
        assertFalse(local.component.appPreferences.isLoggedIn())
    }
}
