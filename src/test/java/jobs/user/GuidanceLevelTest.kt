package jobs.user

import app.norvator.tv.norvator.ExApplication
import app.vallenor.ValleNorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The guidance level shown is the account's, a new one is kept by the server, one it refuses gives an error. */
@RunWith(RobolectricTestRunner::class)
class GuidanceLevelTest {
    private val server = signIn()

    @After
    fun stop() = server.stop()

    @Test
    fun levelShownChangedAndRefused() {
        val model = ExApplication.getViewModelFactory().create(ValleNorViewModel::class.java)
        // Anna's valleNorAge in stubs/data/users.json.
        assertEquals(12, awaitValue { model.parentalSettings.value }.valleNorAge)

        model.setGuidanceLevel(16)
        assertEquals(16, awaitValue { model.selectedLevel.value })
        assertEquals(16, runBlocking { ExApplication.instance.component.userSettings.getSettings() }!!.valleNorAge)

        // The server takes 0, 6, 12, 16 or 18 only.
        model.setGuidanceLevel(13)
        awaitValue { model.onError.value }
        assertEquals(16, model.selectedLevel.value)
    }
}
