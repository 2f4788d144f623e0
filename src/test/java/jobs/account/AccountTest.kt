package jobs.account

import app.account.AccountViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J34: the account page of a signed-in user logs out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun logOutEndsTheSession() = runBlocking {
        local.signIn()
        val account = local.component.viewModelFactory.create(AccountViewModel::class.java)
        assertTrue(local.component.appPreferences.isLoggedIn())

        account.logOut()
        local.await { true.takeIf { !local.component.sessionHandler.isLoggedIn } }
        assertFalse(local.component.appPreferences.isLoggedIn())
    }
}
