package jobs.account

import app.norvator.tv.norvator.model.payment.ReceiptData
import app.session2.PackagesViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payment.BasePaymentManager.ContentEvent

/** A store purchase is granted only once the server validates its receipt; the billing backend answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class PackagesTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun unpaidReceiptIsRefused() = runBlocking<Unit> {
        local.signIn()
        val packages = local.component.viewModelFactory.create(PackagesViewModel::class.java)
        packages.getProvision()
        val token = local.component.sessionHandler.token
        val outcome = async(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) { packages.getPaymentState().first { it !is ContentEvent.Loading } }
        // Test code plays the store: it reports a purchase of the premium plan.
        local.component.billingService.receiptData.emit(ReceiptData("order-1", """{"productId":"plan.premium.monthly"}""", "purchase-token") to null)

        val event = local.await { outcome.takeIf { it.isCompleted } }.let { runBlocking { it.await() } }
        assertTrue(event.toString(), event is ContentEvent.ErrorEvent)
        // Not granted: the session is not renewed with new entitlements.
        assertEquals(token, local.component.sessionHandler.token)
    }

    @Test
    fun plansPageLinksTheOperatorsTermsAndPrivacyPages() = runBlocking {
        local.signIn()
        val packages = local.component.viewModelFactory.create(PackagesViewModel::class.java)
        assertTrue(packages.isIapTncAccepted && packages.isPrivacyAccepted)
        assertEquals(local.server.baseUrl() + "pages/iapTnc?lang=en", packages.getIapTncText())
    }
}
