/*
 * Checks against the local TV API server that the package offer view model needs a sign-in until
 * LocalServer.signIn has run, then lists the bouquet's channels once a package is set.
 */
package jobs.account

import app.bouquets.PackageOfferViewModel
import app.norvator.tv.norvator.model.packages.PackageData
import app.norvator.tv.norvator.model.packages.PackagesModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The package offer page shows the channels of the bouquet and asks a signed-out user to sign in. */
@RunWith(RobolectricTestRunner::class)
class PackageOfferTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun offerListsTheBouquetChannels() = runBlocking {
        val offer = local.component.viewModelFactory.create(PackageOfferViewModel::class.java)
        // This is checked before signIn because a fresh LocalServer starts signed out; the same
        // instance answers false afterwards, so the answer is not fixed when the view model is
        // made.
        assertTrue(offer.isSignInRequired())
        local.signIn()
        assertFalse(offer.isSignInRequired())

        offer.setPackage(PackagesModel(PackageData("premium")))
        val channels = local.await { runBlocking { offer.channels.first() } }
        // Only the first two channel ids, in server order, are compared, so further channels don't
        // fail it.
        assertEquals(listOf("ch1", "ch2"), channels.map { it.id }.take(2))
    }
}
