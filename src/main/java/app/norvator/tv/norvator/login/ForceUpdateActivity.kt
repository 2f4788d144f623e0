/*
 * Holds the user on a force-update screen. Injection fills the translator, which then labels the
 * message and the button. The button opens the store listing, first through the market scheme and
 * then through the web URL. Each resume checks a feature toggle and, once it is off, returns to
 * the splash screen.
 */
package app.norvator.tv.norvator.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import app.analytics.TrackableEvent
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import com.google.android.material.button.MaterialButton
import di.FeatureToggles
import activity.BaseAppActivity
import javax.inject.Inject

class ForceUpdateActivity : BaseAppActivity(), TrackableEvent {

    companion object {
        private const val GOOGLE_PLAY_URI = "market://details?id="
        private const val GOOGLE_PLAY_WEB_URI = "https://play.google.com/store/apps/details?id="
    }

    override fun getEventName(): String = "force_update_page"

    @Inject
    lateinit var translator: Translator

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the injected translator is set before onCreate reads it
        // below.
        ExApplication.appComponent().injectForceUpdateActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds.force_update_activity)

        findViewById<MaterialButton>(ViewIds.force_update_button).apply {
            setOnClickListener {
                openPlayStore()
            }
            text = translator.translate("sg.ui.google.play.link")
        }

        findViewById<TextView>(ViewIds.force_update_message).apply {
            text = translator.translate("sg.ui.message.forced_update")
        }
    }

    private fun openPlayStore() {
        // The market scheme needs an app that handles it; without one, startActivity throws
        // ActivityNotFoundException, and the same listing is opened as an https URL instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URI + "com.mycanal.golive.myanmar")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_WEB_URI + "com.mycanal.golive.myanmar")))
        }
    }

    override fun onResume() {
        super.onResume()
        // Stays on this screen while the toggle is on, otherwise goes back to the splash screen
        if (FeatureToggles(ExApplication.appContext()).isEnabled(1717682323)) return
        // The splash screen is started before finish, so the task is never left without an
        // activity.
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }
}
