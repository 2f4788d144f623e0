package jobs.account

import android.app.Dialog
import android.view.View
import app.consent.GdprSettingViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import consent.ConsentRow
import consent.ConsentViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The consent popup of the main screen, and the consent page listing the provisioned options with the user's answers. */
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
        val offered = rows()
        assertEquals(listOf("analytics" to "sg.ui.status.disallowed", "ads" to "sg.ui.status.disallowed"), offered.take(2))
        // Notifications (push) are offered too; their status follows the system's notification setting.
        assertEquals("messaging", offered[2].first)
        // An answer stored in the user's settings shows on the next visit.
        repository.updateConsent("analytics", true)
        assertEquals("sg.ui.status.allowed", rows().first().second)
        // Once answered, the next sign-in doesn't ask again.
        local.signIn()
        assertFalse(repository.hasConsent())
    }

    @Test
    fun mainScreenAsksOnceAndAllowAppliesTheAnswer() {
        runBlocking { local.signIn() }
        // Online, as the splash screen before it found the network.
        ExApplication.appComponent.networkMonitor.isConnected = true
        Robolectric.buildActivity(TVApiMainActivity::class.java).setup()
        // Both the sign-in and the view model's check ask for it: one popup shows.
        local.await { shown().firstOrNull() }
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        val popups = shown()
        assertEquals(1, popups.size)
        popups[0].findViewById<View>(resources.R.id.buttonFirstPlayerChoice).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Dialog>(), shown())
        // Allowed at once: the banners the ads consent holds back are on.
        local.await { local.component.appPreferences.isCastoolaBanneringEnabled.takeIf { it } }
    }

    @Test
    fun notificationsOptionAsksToConfirmItsSwitchOff() = runBlocking {
        local.signIn()
        val model = local.component.viewModelFactory.create(GdprSettingViewModel::class.java)
        model.setting.observeForever {}
        model.consentId = "messaging"
        assertEquals("sg.ui.consent.messaging.optout", local.await { model.setting.value }.optOutConfirmLabel)
    }

    private fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun rows(): List<Pair<String, String>> {
        val model = local.component.viewModelFactory.create(ConsentViewModel::class.java)
        model.items.observeForever {}
        return local.await { model.items.value }.filterIsInstance<ConsentRow.DetailedRow>().map { it.consentId to it.statusText }
    }
}
