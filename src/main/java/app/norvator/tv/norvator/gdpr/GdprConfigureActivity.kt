/*
 * Hosts the consent screens in one container. It starts on the settings screen chosen by Source,
 * and ConsentNavigator calls swap in a single consent screen, return to settings, or close.
 * Closing notifies the view model and finishes with RESULT_OK. Source travels as an int extra and
 * is read lazily. Tablets follow the sensor and other devices are asked for portrait. Back pops
 * the fragment stack until the root, then closes.
 */
package app.norvator.tv.norvator.gdpr

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.analytics.TrackableEvent
import navigation.ConsentNavigator
import consent.ConsentViewModel
import consent.isAtRootFragment
import app.consent.ConsentFragment
import consent.ConsentFragment as ConsentSettingsFragment
import app.di.ResourceIds
import app.di.ViewIds
import app.ui.DateLabelFormatter
import viewmodel.viewModelsActivity

class GdprConfigureActivity : AppCompatActivity(), TrackableEvent, ConsentNavigator {
    companion object {
        private const val kBackButton = "backButton"

        /**
         * Source is stored as its raw int so that fromRawValue can restore it.
         */
        fun createIntent(context: Context, source: Source): Intent {
            return Intent(context, GdprConfigureActivity::class.java)
                .apply {
                    putExtra(kBackButton, source.rawValue)
                }
        }
    }

    /**
     * A missing extra reads as 0, so such an intent is treated as POPUP.
     */
    private val source: Source by lazy { Source.fromRawValue(intent.getIntExtra(kBackButton,0)) }
    private val viewModel by viewModelsActivity<ConsentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds.simple_container_view)

        // Only non-tablets that start outside portrait get a portrait request; a phone already in
        // portrait keeps its default setting.
        val orientation = resources.configuration.orientation
        if (DateLabelFormatter.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // After recreation the fragment manager restores the shown fragment and its back stack, so
        // adding again would duplicate the settings screen.
        if (savedInstanceState == null) {
            showFragment(ConsentSettingsFragment.newInstance(source.icon))
        }
        // Back from the dispatcher (gesture, toolbar) takes the back key's way: onBackPressed below.
        onBackPressedDispatcher.addCallback(this) { onBackPressed() }
    }

    private fun showFragment(fragment: Fragment) {
        // Every screen but the first goes on the back stack, so that no back leaves an empty container.
        val transaction = supportFragmentManager.beginTransaction()
        // For example, settings then consent: the second call finds settings in the container, so
        // consent is stacked and a pop brings settings back.
        if (supportFragmentManager.findFragmentById(ViewIds.gdpr_container) != null) transaction.addToBackStack(null)
        transaction
            .replace(ViewIds.gdpr_container, fragment)
            .commit()
    }

    override fun getEventName(): String = ""

    override fun showConsentFragment(consentId: String) {
        showFragment(ConsentFragment.newInstance(consentId))
    }

    /**
     * setResult precedes finish so that the caller receives RESULT_OK.
     */
    override fun close() {
        viewModel.onClose()
        setResult(RESULT_OK)
        finish()
    }

    override fun showSettingsFragment() {
        showFragment(ConsentSettingsFragment.newInstance(source.icon))
    }

    override fun onBackPressed() {
        // Back returns to the settings screen unless the fragment stack is already at its root
        if (!supportFragmentManager.isAtRootFragment()) {
            supportFragmentManager.popBackStack()
        } else {
            close()
        }
    }

    enum class Source(val rawValue: Int) {
        POPUP(0),
        SETTINGS(1);

        companion object {
            /**
             * Any value other than 1, such as 0 or 7, maps to POPUP.
             */
            fun fromRawValue(value: Int): Source {
                return if (value == 1) SETTINGS else POPUP
            }
        }

        /**
         * Passed to the settings fragment by both onCreate and showSettingsFragment.
         */
        val icon: String
            get() {
                return when (this) {
                    POPUP -> "e953"
                    SETTINGS -> "e9c1"
                }
            }
    }
}
