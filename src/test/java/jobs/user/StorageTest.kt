/*
 * Inserts one recording through the asset API, then checks that the storage view model lists it
 * with its used and maximum durations. After removeRecordings, it waits for an empty or null list.
 */
package jobs.user

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.StorageViewModel

/** The storage page lists the recordings and their use, and removes them all. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val server = signIn()

    @After
    fun stop() = server.stop()

    @Test
    fun recordingsListedAndRemoved() {
        val programme = programmeTomorrow("ch1", 6)
        // Inserted before the view model is created, so the first loadRecordings value awaited
        // below already holds the recording.
        runBlocking { ExApplication.instance.component.assetApi().updateRecording(RecordingUpdateRequest(insert = listOf(programme))) }
        val model = ExApplication.getViewModelFactory().create(StorageViewModel::class.java)

        val recordings = awaitValue { model.loadRecordings().value }
        // Durations are compared in seconds after this id check: 3 × 3600 = 10800 used of 100 ×
        // 3600 = 360000 allowed.
        assertEquals(listOf("rec-$programme"), recordings.recordings!!.map { it.id })
        // The Morning Show's 3 hours of the account's 100
        assertEquals(listOf(3 * 3600L, 100 * 3600L), listOf(recordings.usedDuration, recordings.maxDuration))

        model.removeRecordings()
        awaitValue { model.loadRecordings().value?.takeIf { it.recordings.isNullOrEmpty() } }
    }
}
