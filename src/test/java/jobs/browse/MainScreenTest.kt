/*
 * Drives the main activity under Robolectric against a LocalServer to check the bottom tabs, the
 * back button, the guide's channel filter and next-day label, the settings rows, a library filter
 * screen, a genre link and reselecting a tab over its search. Each test begins with open, which
 * signs in, brings the process lifecycle to RESUMED, builds the activity and waits for the "home"
 * fragment before it selects a bottom entry by menu position. shown unwraps a NavigationFragment
 * to its current child, so the waits can tell which screen is on top. Each local.await block
 * returns null until the expected screen or value appears.
 */
package jobs.browse

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import android.content.Intent
import app.norvator.tv.norvator.model.vod.VodQuery
import app.ui.VodQueryClickableSpan
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import app.account.TvApiSettingsFragment
import app.config.AboutFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.locale.di.ChannelFilter
import app.locale.di.FilterViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryFragment
import app.norvator.tv.norvator.tvapi.library.collection.LibraryFilterFragment
import app.tv.di.ChannelGuideViewModel
import app.ui.collection.SearchFragment
import app.ui.DateLabelFormatter
import org.joda.time.LocalDate
import app.ui.navbar.NavigationFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import guide.ui.GuideFragment
import jobs.account.LocalServer
import kotlinx.coroutines.runBlocking
import library.LibraryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The main screen: back between its tabs and an entry chosen again over its search, the guide's channel filter, a library tab's filter screen. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own LocalServer, and
     * stop releases it afterwards.
     */
    private val local = LocalServer()

    @After
    fun stop() = local.stop()

    /**
     * tab is a position in the bottom menu. In these tests 0 leads to Discovery, 2 to the guide, 3
     * to the library and 4 to settings. Sign-in must come before the activity is built.
     */
    private fun open(tab: Int): TVApiMainActivity {
        // signIn suspends, so runBlocking finishes the sign-in before the activity reads any
        // stored state.
        runBlocking { local.signIn() }
        // The process lifecycle is one per JVM, bound to the first test's application: put it in front, as a shown screen does, so the provision loads.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist once this returns.
        val main = Robolectric.buildActivity(TVApiMainActivity::class.java).setup().get()
        // The first start of the main screen in a test process can take longer than one wait.
        (1..3).firstNotNullOfOrNull { runCatching { local.await { main.supportFragmentManager.findFragmentByTag("home") } }.getOrNull() }
        // Setting selectedItemId runs the navigation listener as a tap would, so the chosen tab's
        // screen opens.
        main.findViewById<BottomNavigationView>(R.id.navigation).let { it.selectedItemId = it.menu.getItem(tab).itemId }
        return main
    }

    /**
     * The container may hold a NavigationFragment wrapper, so its currentFragment is returned, or
     * else the container's own fragment.
     */
    private fun shown(main: TVApiMainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        .let { (it as? NavigationFragment)?.currentFragment ?: it }

    @Test
    fun backFromGuideGoesHomeAndHomeStaysOpen() {
        // The first back leaves the guide for home. The second back, on home, must not finish the
        // activity.
        val main = open(2)
        local.await { shown(main) as? GuideFragment }
        main.onBackPressedDispatcher.onBackPressed()
        local.await { shown(main) as? DiscoveryFragment }
        main.onBackPressedDispatcher.onBackPressed()
        assertFalse(main.isFinishing)
    }

    @Test
    fun guideListsTheChosenChannels() {
        val main = open(2)
        local.await { shown(main) as? GuideFragment }
        val guide = ViewModelProvider(main, ExApplication.getViewModelFactory())[ChannelGuideViewModel::class.java]
        // The lambda gives null until the state is Populated, so a wait on it passes over loading
        // states.
        val channels = { (guide.channels.value as? ViewState.Populated)?.data?.map { it.channelAsset.id } }
        // Three channels must be listed before filtering, so that the later drop to one shows the
        // filter took effect.
        local.await { channels()?.takeIf { it.size == 3 } }
        val filters = ViewModelProvider(main, ExApplication.getViewModelFactory())[FilterViewModel::class.java]
        // The next-day button names the day after the one shown.
        val day = LocalDate(filters.timeFilters().first { it.isSelected }.dateMillis)
        val nextDay = main.findViewById<ViewGroup>(R.id.next_day_container)
        // The container must hold exactly two TextViews in this order: the translated next-day
        // label, then the capitalised relative label of the selected day plus one.
        assertEquals(listOf(ExApplication.instance.translator.translate("sg.ui.epg.next_day"), DateLabelFormatter.formatRelativeDay(day.plusDays(1), null).capitalize()),
            (0 until nextDay.childCount).map { (nextDay.getChildAt(it) as TextView).text.toString() })
        // The filter sheet: its choice, then OK.
        click(main.window.decorView, filters.filters.first { it is ChannelFilter.FavouritesFilter }.label)
        main.findViewById<View>(R.id.okButton).performClick()
        // The wait ends only once exactly one channel remains, which must be "ch1".
        assertEquals(listOf("ch1"), local.await { channels()?.takeIf { it.size == 1 } })
    }

    /**
     * Finds the first TextView, in depth-first child order, whose text equals text exactly. It
     * then climbs parents to the nearest clickable view and clicks that, because a row's label is
     * often not itself the click target.
     */
    private fun click(view: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var target = local.await { find(view) }
        while (!target.isClickable) target = target.parent as View
        target.performClick()
    }

    @Test
    fun settingsShowWhoIsSignedInAndTheirRowsOpen() {
        val main = open(4)
        val settings = local.await { shown(main) as? TvApiSettingsFragment }.requireView()
        // The subtitle loads after the screen shows, so the wait retries until it ends with "
        // Anna".
        local.await { settings.findViewById<View>(R.id.settings_user).findViewById<TextView>(R.id.subtitle).text?.toString()?.takeIf { it.endsWith(" Anna") } }
        // The privacy row shows once the provision names the operator's page.
        local.await { settings.findViewById<View>(R.id.settings_privacy_policy).takeIf { it.isShown } }
        // Reset tips forgets the tips shown.
        main.getSharedPreferences("showcase_tips", 0).edit().putBoolean("guide", true).commit()
        // The "guide" flag was seeded with commit() so the click has something to clear. The
        // assertion below checks that the key is removed, not merely set to false.
        settings.findViewById<View>(R.id.settings_show_tips).performClick()
        assertFalse(main.getSharedPreferences("showcase_tips", 0).contains("guide"))
        // The developer information row must lead to AboutFragment on top.
        settings.findViewById<View>(R.id.settings_developer_information).performClick()
        local.await { shown(main) as? AboutFragment }
    }

    @Test
    fun libraryTabOpensItsFilterScreenAndBackReturns() {
        val main = open(3)
        val library = local.await { shown(main) as? LibraryFragment }
        val tabs = library.requireView().findViewById<TabLayout>(R.id.toolbar_tabs)
        // The tabs come from the server, so the wait retries until a tab titled "My favourites"
        // exists. Selecting it opens the filter screen.
        local.await { (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.text == "My favourites" } }.select()
        local.await { shown(main) as? LibraryFilterFragment }
        // Back from the filter screen must return to the library, not to another tab.
        main.onBackPressedDispatcher.onBackPressed()
        local.await { shown(main) as? LibraryFragment }
    }

    /** A details page's genre link opens the Library of this main screen on that genre's list. */
    @Test
    fun genreLinkOpensTheLibraryOnTheGenre() {
        val main = open(0)
        // The provision's Library entry, as the details page hands it to the link
        val library = main.getSharedPreferences("kSharedPref", 0).getString("kOnDemandComponentID", null)
        // The provision stored the on-demand component id, and the span needs it to build its
        // link.
        assertEquals("library", library)
        // Any view serves here as the click source, since only the started intent is checked.
        VodQueryClickableSpan(VodQuery("Drama", "sg.ui.details.genres", ""), library!!).onClick(main.findViewById(R.id.navigation))
        val link = shadowOf(main).nextStartedActivity
        // Masking with the flag checks only that CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, link.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Robolectric does not deliver the started intent back to the running activity, so
        // onNewIntent is called by reflection to hand it over.
        ReflectionHelpers.callInstanceMethod<Unit>(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent::class.java, link))
        local.await { shown(main) as? LibraryFilterFragment }
    }

    /** A bottom entry chosen again while the search that its toolbar opened is shown comes back (Home, then the Library). */
    @Test
    fun entryChosenAgainOverItsSearchComesBack() {
        val main = open(0)
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        // Each pair is a bottom position and the screen it shows: Home (0) then the Library (3).
        for ((tab, screen) in listOf(0 to DiscoveryFragment::class.java, 3 to LibraryFragment::class.java)) {
            nav.selectedItemId = nav.menu.getItem(tab).itemId
            // isVisible is checked as well, since a tab's fragment can stay attached but hidden
            // while another tab shows.
            local.await { shown(main)?.takeIf { screen.isInstance(it) && it.isVisible } }
            // The search entry is found by its translated label anywhere in the window, then
            // clicked through its clickable ancestor.
            click(main.window.decorView, ExApplication.instance.translator.translate("sg.ui.menu.search"))
            local.await { shown(main) as? SearchFragment }
            // Selecting the same entry again must bring back that tab's screen in place of
            // SearchFragment.
            nav.selectedItemId = nav.menu.getItem(tab).itemId
            local.await { shown(main)?.takeIf { screen.isInstance(it) && it.isVisible } }
        }
    }
}
