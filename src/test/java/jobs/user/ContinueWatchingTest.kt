/*
 * Sends a player stop marker through the component and checks it appears as the single bookmark at
 * its position. It then removes the bookmark from the continue list and expects none left; signIn
 * starts the server for each test and stop shuts it down after.
 */
package jobs.user

import app.bookmark.BookmarkAction
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player's stop marker becomes a resume point of the continue-watching list, which can be deleted. */
@RunWith(RobolectricTestRunner::class)
class ContinueWatchingTest {
    private val server = signIn()

    @After
    fun stop() = server.stop()

    @Test
    fun stopMarkerResumesAndIsDeleted() = runBlocking {
        val component = ExApplication.instance.component
        component.stopMarkerController.sendStopMarker("vod1", ShortStopMarker(position = 600, duration = 5400))

        val bookmarks = component.bookmarkManager.getBookmarks()
        assertEquals(listOf("vod1" to 600L), bookmarks.map { it.assetId to it.position })

        // The list is named "continue", and the result reports whether the bookmark was removed.
        val removed = component.bookmarkManager.removeBookmark("vod1", "continue")
        assertEquals(BookmarkAction.REMOVED, removed.bookmarkAction)
        assertEquals(emptyList<Any>(), component.bookmarkManager.getBookmarks())
    }
}
