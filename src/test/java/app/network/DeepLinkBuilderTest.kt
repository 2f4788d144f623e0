/*
 * Checks that a builder for the scheme encodes a space in a download id as %20, and that a
 * reminder channel name containing & reads back unchanged.
 */
package app.network

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkBuilderTest {

    @Test
    fun downloadAndReminderLinksCarryTheirEncodedValue() {
        val builder = DeepLinkBuilder("norvator")
        assertEquals("norvator:?download_id=d%201", builder.buildDownloadUri("d 1").toString())
        assertEquals("Ch&1", builder.buildReminderUri("Ch&1").getQueryParameter("reminder_channel_name"))
    }
}
