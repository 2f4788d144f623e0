package jobs.user

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.injection2.MembersViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's start asks who's watching; the avatars offered are those no member uses; a new member takes one. */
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

    @Test
    fun mainScreenStartAsksWhoIsWatching() {
        // Profiles are on (the provision) and so is "choose profile at start" (its default); consent was answered.
        ExApplication.instance.component.appPreferences.hasConsentBeenGiven = true
        val main = Robolectric.buildActivity(TVApiMainActivity::class.java).setup().get()
        val picker = awaitValue { shadowOf(main).nextStartedActivityForResult?.intent }
        assertEquals(MembersActivity::class.java.name, picker.component!!.className)
        assertEquals("ACTION_CHOOSE_MEMBER_FORCED", picker.action)
    }

    @Test
    fun refusalsAreShownAndRemovingTheActiveProfileAsksWhoIsWatching() {
        ExApplication.instance.component.appPreferences.selectMember("2")
        val intent = Intent(ExApplication.instance, MembersActivity::class.java).setAction("ACTION_MANAGE_MEMBERS_EDIT_MODE_FORCED")
        val screen = Robolectric.buildActivity(MembersActivity::class.java, intent).setup().get()
        val model = ViewModelProvider(screen, ExApplication.getViewModelFactory())[MembersViewModel::class.java]
        val icon = awaitValue { freeIcons(model)?.firstOrNull() }
        // The server refuses a name over 20 letters: its message shows.
        model.saveMember(Member("", "A name far longer than twenty letters", null, false, icon))
        val dialog = awaitValue { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("sg.ui.error.member.name (NAME_INVALID)", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // Tom (2) is the active profile: once removed, who's watching is asked.
        assertTrue(model.removeMember(Member("2", "Tom", null, true, icon)))
        val picker = awaitValue { shadowOf(screen).nextStartedActivityForResult?.intent }
        assertEquals("ACTION_CHOOSE_MEMBER_FORCED", picker.action)
    }

    private fun freeIcons(model: MembersViewModel): List<MemberIcon>? =
        (model.filteredIcons.value as? ViewState.Populated)?.data
}
