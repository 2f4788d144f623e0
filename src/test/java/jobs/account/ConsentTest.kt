package jobs.account

import consent.ConsentRow
import consent.ConsentViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J42: the consent page lists the provisioned options with the user's answers. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun consentRowsFollowTheProvisionAndTheAnswers() = runBlocking {
        local.signIn()
        val repository = local.component.getProvisionRepository()
        assertTrue(repository.hasConsent())
        assertEquals(listOf("analytics" to "sg.ui.status.disallowed", "ads" to "sg.ui.status.mandatory"), rows())
        // An answer stored in the user's settings shows on the next visit.
        repository.updateConsent("analytics", true)
        assertEquals("sg.ui.status.allowed", rows().first().second)
        // Once answered, the next sign-in doesn't ask again.
        local.signIn()
        assertFalse(repository.hasConsent())
    }

    private fun rows(): List<Pair<String, String>> {
        val model = local.component.viewModelFactory.create(ConsentViewModel::class.java)
        model.items.observeForever {}
        return local.await { model.items.value }.filterIsInstance<ConsentRow.DetailedRow>().map { it.consentId to it.statusText }
    }
}
