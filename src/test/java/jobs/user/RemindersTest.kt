package jobs.user

import app.core.CacheController
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reminders of coming programmes, set and deleted through the component's reminders controller. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val server = signIn()

    // The component hands the controller only to the screens it builds; the test takes it from the same provider.
    @Suppress("UNCHECKED_CAST")
    private val reminders = ExApplication.instance.component.javaClass.getDeclaredField("remindersControllerProvider")
        .apply { isAccessible = true }.get(ExApplication.instance.component).let { (it as Provider<CacheController>).get() }

    @After
    fun stop() = server.stop()

    @Test
    fun reminderSetListedAndDeleted() = runBlocking {
        val programme = programmeTomorrow("ch1", 6)
        assertEquals("Morning Show", reminders.addReminder(programme).data?.title)
        assertEquals(listOf("ch1"), reminders.getReminders().data!!.map { it.channelId })

        reminders.removeReminders(listOf(programme))
        assertEquals(emptyList<Any>(), reminders.getReminders().data)
    }

    @Test
    fun startedProgrammeTakesNoReminder() = runBlocking {
        // Today's first programme (00:00 UTC) has started.
        val day = 86_400L
        val started = "ch1-${System.currentTimeMillis() / 1000 / day * day}"
        assertFalse(reminders.addReminder(started) is SuccessResult)
    }
}
