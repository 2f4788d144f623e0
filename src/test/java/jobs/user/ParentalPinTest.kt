package jobs.user

import app.norvator.tv.norvator.ExApplication
import app.parentalcontrol.NorvaRenViewModel
import norvaren.PinScreenState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The parental PIN screen sends a PIN of four digits or more; the first one is set on the account. */
@RunWith(RobolectricTestRunner::class)
class ParentalPinTest {
    // Ben has no PIN yet and two devices of two allowed (stubs/data/users.json): this one takes the tablet's place.
    private val server = signIn("ben@example.com", "ben123", removeDevice = "d3")

    @After
    fun stop() = server.stop()

    @Test
    fun shortPinRefusedThenPinSet() {
        val model = pinScreen()

        model.submitPin("12")
        awaitValue { model.getErrorMessage().value }
        assertEquals(PinScreenState.VERIFY, model.getCurrentState().value)

        model.submitPin("4321")
        awaitValue { model.getCurrentState().value?.takeIf { it == PinScreenState.VERIFY_SUCCESSFUL } }
    }

    /** Three wrong PINs lock the screen for a minute; a PIN sent meanwhile is refused at once, and the wait goes on. */
    @Test
    fun pinRefusedWhileLockedOut() {
        val model = pinScreen()
        model.submitPin("4321")
        awaitValue { model.getCurrentState().value?.takeIf { it == PinScreenState.VERIFY_SUCCESSFUL } }

        model.setCurrentState(PinScreenState.VERIFY)
        awaitValue { model.getCurrentState().value?.takeIf { it == PinScreenState.VERIFY } }
        repeat(3) { model.submitPin("0000"); awaitDone(model) }
        assertEquals(60, model.getTimeStateFlow().value)
        // The screen counts the wait down; five seconds pass.
        model.startTimer()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(55, model.getTimeStateFlow().value)

        // The right PIN, sent during the wait, is refused at once: the server is not asked (its backoff would be waited out).
        model.submitPin("4321")
        ShadowLooper.idleMainLooper()
        assertEquals(false, model.getLoading().value)
        assertEquals(PinScreenState.VERIFY, model.getCurrentState().value)
        assertEquals(55, model.getTimeStateFlow().value)
    }

    /** The PIN screen, waiting for a PIN. */
    private fun pinScreen(): NorvaRenViewModel {
        val model = ExApplication.getViewModelFactory().create(NorvaRenViewModel::class.java)
        model.setCurrentState(PinScreenState.VERIFY)
        awaitValue { model.getCurrentState().value }
        return model
    }

    private fun awaitDone(model: NorvaRenViewModel) = awaitValue { model.getLoading().value?.takeIf { !it } }
}
