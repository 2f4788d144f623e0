/*
 * Acts as the target of the Cast notification and never sets a layout of its own. After injection
 * it waits for the first value of appStateEvent, then either opens SplashActivity or just
 * finishes. isTrackable keeps it out of tracking.
 */
package app.norvator.tv.norvator.playback.chromecast

import app.analytics.TrackableEvent
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.ui.StoreViewModel
import app.ui.navbar.AppStateEvents
import app.ui.navbar.BaseActivity
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhantomPlayerActivity : BaseActivity(), TrackableEvent {

    @Inject
    lateinit var appStateEvent: AppStateEvents

    override fun isTrackable(): Boolean = false

    override fun getEventName(): String = "chromecast_notification"

    override val baseController: StoreViewModel by viewModels()

    /**
     * Finishes right after starting the splash, so this invisible activity does not stay in the
     * task.
     */
    private fun openSplashScreen() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.appComponent.injectPhantomPlayerActivity(this)

        // appStateEvent must be injected before this runs. first() suspends until the flow emits,
        // then stops collecting. A true value leads to SplashActivity, and false closes this
        // activity directly.
        lifecycleScope.launch {
            withContext(Dispatchers.Default) {
                if (appStateEvent.first())
                    openSplashScreen()
                else
                    finish()
            }
        }
    }
}
