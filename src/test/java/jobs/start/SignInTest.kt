package jobs.start

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.di.ViewIds
import app.login3.LoginPresenter
import app.login3.WelcomeFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.region.RegionSelectorFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import login.AuthFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** TV API sign-in, region choice and app language, on the sign-in screen the splash opens. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : ServerTest() {

    /** The sign-in screen as the splash opens it (after reading the provision). */
    private fun open(): TvApiLoginActivity = start().get()

    private fun start(): ActivityController<TvApiLoginActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intent = await("the sign-in screen") { shadowOf(splash).nextStartedActivityForResult?.intent?.takeIf { it.component != null } }
        return Robolectric.buildActivity(TvApiLoginActivity::class.java, intent).setup()
    }

    private fun TvApiLoginActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(ViewIds.fragment_container)

    @Test
    fun regionChosenOnceThenWelcome() {
        val activity = open()
        val selector = await("the region selector") { activity.shown() as? RegionSelectorFragment }
        // The provision's regions, named in English by the server.
        val radios = await("the regions") { selector.requireView().all(RadioButton::class.java).takeIf { it.size == 2 } }
        assertEquals(listOf("Belgium", "France"), radios.map { it.text.toString() })
        // A new install: the device language's texts are there before the choice is shown.
        assertEquals("Region", selector.requireView().findViewById<TextView>(ViewIds.regionSelectorTitle).text.toString())
        radios[1].performClick()
        activity.findViewById<View>(ViewIds.submitButton).performClick()

        await("the welcome page") { activity.shown() as? WelcomeFragment }
        assertEquals("fr", component.appPreferences.selectedRegion)
        assertEquals("FR", component.appPreferences.selectedCountry)
        // The choice is kept: the next sign-in starts at the welcome page.
        val again = open()
        await("the welcome page") { again.shown() as? WelcomeFragment }
    }

    /** A rotation while the regions are shown keeps them, and the choice goes on to the welcome page. */
    @Test
    fun regionChoiceGoesOnAfterRotation() {
        val login = start()
        await("the region selector") { login.get().shown() as? RegionSelectorFragment }
        login.recreate()
        val activity = login.get()
        val selector = await("the restored region selector") { activity.shown() as? RegionSelectorFragment }
        val radios = await("the regions") { selector.view?.all(RadioButton::class.java)?.takeIf { it.size == 2 } }
        radios[1].performClick()
        activity.findViewById<View>(ViewIds.submitButton).performClick()
        await("the welcome page") { activity.shown() as? WelcomeFragment }
        assertEquals("fr", component.appPreferences.selectedRegion)
    }

    @Test
    fun welcomeLoginFormSignsIn() {
        component.appPreferences.selectedRegion = "be"
        val activity = open()
        val welcome = await("the welcome page") { activity.shown() as? WelcomeFragment }
        val login = await("the login option") { welcome.requireView().findViewById<View>(ViewIds.text_login).takeIf { it.hasOnClickListeners() } }
        login.performClick()

        val form = await("the login form") { activity.shown() as? AuthFragment }
        // The server's Login form: an e-mail and a password field.
        // The submit button comes after the fields, once they listen to the typing.
        await("the whole form") { form.view?.all(MaterialButton::class.java)?.firstOrNull() }
        val fields = form.requireView().all(TextInputEditText::class.java)
        assertEquals(2, fields.size)
        fields[0].setText("anna@example.com")
        fields[1].setText("wrong1")
        val submit = await("the enabled button") { form.requireView().all(MaterialButton::class.java).firstOrNull { it.isEnabled } }
        submit.performClick()
        // A wrong password keeps the form open, with the field's message, for another try.
        await("the field's error") { form.requireView().all(TextInputLayout::class.java)[1].error?.takeIf { it.toString() == "Wrong e-mail or password" } }
        // A cleared field is not sent with its old value.
        fields[1].setText("")
        await("the disabled button") { submit.takeIf { !it.isEnabled } }
        fields[1].setText("anna123")
        submit.performClick()

        // Robolectric lists the screens every activity started (the splash's too): the main screen comes after the login.
        await("the main screen") {
            generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == TVApiMainActivity::class.java.name }
        }
        assertTrue(component.sessionHandler.isLoggedIn)
        assertEquals("Anna", component.appPreferences.userName)
    }

    @Test
    fun chosenLanguageLoadsItsTranslations() {
        val presenter = ExApplication.getViewModelFactory().create(LoginPresenter::class.java)
        presenter.selectAppLanguage("fr")

        await("the French texts") { component.translator.translate("sg.ui.region.be").takeIf { it == "Belgique" } }
        assertEquals("fr", component.appPreferences.languageCode)
    }
}
