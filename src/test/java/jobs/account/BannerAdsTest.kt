package jobs.account

import discovery.DiscoveryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home page fetches the display ad of its placement, and the page it links to, from the ad server. */
@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun trialUserGetsTheFullscreenAd() = runBlocking {
        // Ben's two devices fill his account: this one takes the place of his tablet.
        local.signIn("ben@example.com", "ben123", removeDevice = "d3")
        // The ad server settings that ProvisionController takes from the provision on its next load, set here directly.
        local.component.appPreferences.apply {
            castoolaBannersUrl = local.server.baseUrl()
            isCastoolaBanneringEnabled = true
            entitlementsUserType = "trial"
        }
        val home = local.component.viewModelFactory.create(DiscoveryViewModel::class.java)
        val ad = local.first(home.adsDataFlow)
        assertTrue(ad.banner.first().url, ad.banner.first().url.endsWith("images/vod4/landscape.png"))
        assertEquals(8L, ad.visibilityTime)
        // AdBannerView opens the click link as a web page: an address on the ad server.
        assertTrue(ad.clickUrl!!, ad.clickUrl!!.startsWith(local.server.baseUrl()))
    }
}
