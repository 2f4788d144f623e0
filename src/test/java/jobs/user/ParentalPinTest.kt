package jobs.user

import app.norvator.tv.norvator.ExApplication
import app.parentalcontrol.NorvaRenViewModel
import norvaren.PinScreenState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J37: the parental PIN screen sends a PIN of four digits or more; the first one is set on the account. */
@RunWith(RobolectricTestRunner::class)
class ParentalPinTest {
    // Ben has no PIN yet and two devices of two allowed (stubs/data/users.json): this one takes the tablet's place.
    private val server = signIn("ben@example.com", "ben123", removeDevice = "d3")

    @After
    fun stop() = server.stop()

    @Test
    fun shortPinRefusedThenPinSet() {
        val model = ExApplication.getViewModelFactory().create(NorvaRenViewModel::class.java)
        model.setCurrentState(PinScreenState.VERIFY)
        awaitValue { model.getCurrentState().value }

        model.submitPin("12")
        awaitValue { model.getErrorMessage().value }
        assertEquals(PinScreenState.VERIFY, model.getCurrentState().value)

        model.submitPin("4321")
        awaitValue { model.getCurrentState().value?.takeIf { it == PinScreenState.VERIFY_SUCCESSFUL } }
    }
}
