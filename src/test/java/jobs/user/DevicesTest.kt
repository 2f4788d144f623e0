package jobs.user

import app.norvator.tv.norvator.ExApplication
import devices.DevicesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account's devices are listed and one is removed. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    private val server = signIn()

    @After
    fun stop() = server.stop()

    @Test
    fun devicesListedAndOneRemoved() {
        val model = ExApplication.getViewModelFactory().create(DevicesViewModel::class.java)
        // Anna's two devices (stubs/data/users.json) and this one, signed in by the test.
        val devices = awaitValue { model.model.value }
        assertEquals(3, devices.size)
        val phone = devices.single { it.name == "Anna's phone" }

        model.removeDevice(phone)
        val left = awaitValue { model.model.value?.takeIf { it.size == 2 } }
        assertTrue(left.none { it.id == phone.id })
    }
}
