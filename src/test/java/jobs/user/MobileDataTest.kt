/*
 * Checks the mobile-data quality options: with nothing chosen the best option is the one marked
 * actual, and after choosing the low option that one is.
 */
package jobs.user

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import mobiledata.MobileDataUsageViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Without a choice the best quality is current; a chosen quality becomes the current one. */
@RunWith(RobolectricTestRunner::class)
class MobileDataTest {
    @Test
    fun chosenQualityBecomesCurrent() {
        val model = ExApplication.getViewModelFactory().create(MobileDataUsageViewModel::class.java)
        // buildOptions is called again after each change, and single fails unless exactly one
        // option is marked actual.
        assertEquals(OptionModel.OptionBest::class, model.buildOptions().single { it.actual }::class)

        model.selectOption(model.buildOptions().first { it is OptionModel.OptionLow })
        assertEquals(OptionModel.OptionLow::class, model.buildOptions().single { it.actual }::class)
    }
}
