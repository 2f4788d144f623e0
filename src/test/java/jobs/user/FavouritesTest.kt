package jobs.user

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.data
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The favourites of the account, added and removed through the component's repository. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val server = signIn()

    @After
    fun stop() = server.stop()

    @Test
    fun favouritesListedAddedAndRemoved() = runBlocking {
        val repository = ExApplication.instance.component.favouritesRepository
        // Anna's favourites in stubs/data/users.json.
        assertEquals(listOf("ch1", "vod1"), repository.loadFavourites().data)

        repository.setFavourite(true, "vod2")
        repository.setFavourite(false, "ch1")
        assertEquals(listOf("vod1", "vod2"), repository.favourites.first())
        // The server keeps the change: a fresh load gives the same list.
        repository.clear()
        assertEquals(listOf("vod1", "vod2"), repository.loadFavourites().data)
    }
}
