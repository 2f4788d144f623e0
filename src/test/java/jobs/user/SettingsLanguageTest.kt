package jobs.user

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric

import app.account.AccountViewModel
import app.norvator.tv.norvator.ExApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app language in Settings: the language chosen in the list is kept, sent to the account and its texts load. */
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

    @Test
    fun backInFrontAppliesTheLanguageChangedOnTheAccount() {
        // The first screen adds the observer to the process lifecycle; the process goes to the background.
        Robolectric.buildActivity(Activity::class.java).setup()
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        // Meanwhile the account's language is changed on another device.
        val request = Request.Builder().url(server.tvapiUrl() + "settings")
            .header("Authorization", "Bearer " + ExApplication.instance.component.sessionHandler.token)
            .post("""{"languageCode":"fr"}""".toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().close()
        // Back in front: the account's language is applied.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        awaitValue { ExApplication.instance.component.appPreferences.languageCode.takeIf { it == "fr" } }
    }
}
