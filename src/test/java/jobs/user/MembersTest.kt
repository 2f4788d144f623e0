package jobs.user

import app.injection2.MembersViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.ViewState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J36: the avatars offered are those no member uses; a new member takes one. */
@RunWith(RobolectricTestRunner::class)
class MembersTest {
    private val server = signIn()

    @After
    fun stop() = server.stop()

    @Test
    fun newMemberTakesAFreeAvatar() {
        val model = ExApplication.getViewModelFactory().create(MembersViewModel::class.java)
        // Anna uses i1 and Tom i3 (stubs/data/users.json): i2 and i4 stay free.
        val free = awaitValue { freeIcons(model)?.takeIf { it.size == 2 } }
        assertEquals(listOf("i2", "i4"), free.map { it.id })

        model.saveMember(Member("", "Mia", null, true, free[0]))
        assertEquals(listOf("i4"), awaitValue { freeIcons(model)?.takeIf { it.size == 1 } }.map { it.id })
    }

    private fun freeIcons(model: MembersViewModel): List<MemberIcon>? =
        (model.filteredIcons.value as? ViewState.Populated)?.data
}
