package jobs.account

import androidx.lifecycle.SavedStateHandle
import app.account.ui.CredentialFormFragment
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account's change-password form, as the server provisions it, changes the password. */
@RunWith(RobolectricTestRunner::class)
class ChangeCredentialsTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun passwordChangedThroughTheProvisionedForm() = runBlocking {
        local.signIn()
        val form = CredentialFormFragment("password", null).also { local.component.injectCredentialFormFragment(it) }
        val model = form.viewModelFactory.create(SavedStateHandle())
        model.switchAuthFunction(AuthenticationFunction.Change, "password")
        val fields = withTimeout(10_000) { model.proceedResponse.first() }.inputs!!
        assertEquals(listOf("password", "newPassword"), fields.map { it.key })
        // Each field has its own label: the current password can be told from the new one.
        assertEquals(2, fields.map { it.label }.toSet().size)

        model.updateInput("password", "anna123")
        model.updateInput("newPassword", "secret99")
        model.proceedWithInput()
        // The new password signs in, the old one no longer.
        local.await { local.formLogin("anna@example.com", "secret99") }
        assertNull(local.formLogin("anna@example.com", "anna123"))
    }
}
