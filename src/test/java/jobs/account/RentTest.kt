/*
 * Drives the details view model against the local server. It loads film vod2 through the asset
 * API, waits for its rent model and checks the single deal and both flags. It then asks to rent
 * from a bare activity, expecting the EmptyDealItem object back and a dialog left showing.
 */
package jobs.account

import androidx.appcompat.app.AppCompatActivity
import app.deals.EmptyDealItem
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The details page offers the film's rent deal from the server; this flavour has renting switched off
 * (features.AppConfig), so the rent is not started and the user is told renting is not allowed.
 */
@RunWith(RobolectricTestRunner::class)
class RentTest {
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    @Test
    fun rentDealShownButRentingRefused() = runBlocking {
        local.signIn()
        val details = local.component.viewModelFactory.create(TvApiDetailsViewModel::class.java)
        val film = local.component.assetApi().singleAsset("vod2").getData()!!
        details.loadAsset(CurrentAssetInfo(film), true)
        // getRentModel holds a result wrapper, and await idles the main looper until valueOrNull
        // gives a model, so a loading state keeps it waiting for up to ten seconds.
        val model = local.await { details.getRentModel().value?.valueOrNull() }
        assertEquals(listOf("rent48"), model.deals?.map { it.name })
        assertEquals(listOf(399), model.deals?.map { it.price })
        assertFalse(model.isEntitled)
        assertFalse(model.isRentable)

        // rent needs an activity to show its dialog; a plain AppCompatActivity set up by
        // Robolectric serves.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertSame(EmptyDealItem, details.rent(activity, model))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
