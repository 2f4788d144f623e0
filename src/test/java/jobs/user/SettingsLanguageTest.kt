package jobs.user

import app.account.AccountViewModel
import app.norvator.tv.norvator.ExApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J40 in Settings: the language chosen in the list is kept, sent to the account and its texts load. */
@RunWith(RobolectricTestRunner::class)
class SettingsLanguageTest {
    private val server = signIn()

    @After
    fun stop() = server.stop()

    @Test
    fun chosenLanguageLoadsItsTranslations() {
        // The language list's answer, as TvApiSettingsFragment hands it on.
        ExApplication.getViewModelFactory().create(AccountViewModel::class.java).selectLanguage("fr")

        awaitValue { ExApplication.instance.component.translator.translate("sg.ui.region.be").takeIf { it == "Belgique" } }
        assertEquals("fr", ExApplication.instance.component.appPreferences.languageCode)
    }
}
