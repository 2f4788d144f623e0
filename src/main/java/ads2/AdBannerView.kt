/*
 * Shows an ad banner image that matches the device's current orientation, with a skip countdown
 * and a close icon, and hides itself after a set time. bind is the entry point: it injects
 * dependencies, looks up child views, picks the banner, wires click handlers that report tracking
 * URLs through TrackingCallback, then starts two timers. Both timers are coroutine jobs bound to
 * the view's scope and kept in fields so hide can cancel them. hide is the single exit path, used
 * by the timers and both buttons.
 */
package ads2

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import theme.ColorRes
import app.di.ViewIds
import app.ui.extensions.loadImage
import app.helpers.bindScopeToView
import app.helpers.countFlow
import app.helpers.delayedFlow
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.avod.AdBanner
import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.avod.BannerOrientation
import app.di3.Translator
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.norvator.norvator_components.FontImageView
import util.openWebPage
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AdBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Injected in bindViews, so it is only usable after bind has run. The skip countdown uses it
     * for its label.
     */
    @Inject
    lateinit var translator: Translator

    private var closeTimer: Job? = null
    private var skipTimer: Job? = null
    private var bannerView: AppCompatImageView? = null
    private var skipButton: MaterialButton? = null
    private var close: FontImageView? = null

    private fun hide() {
        skipTimer?.cancel()
        skipTimer = null

        closeTimer?.cancel()
        closeTimer = null

        visibility = View.GONE
    }

    /**
     * Returns the first banner whose orientation matches the current configuration, or null if
     * none does, in which case bind hides the view.
     */
    private fun findBanner(data: AvodData): AdBanner? {
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        return data.banner.find { it.orientation == if (isLandscape) BannerOrientation.LANDSCAPE else BannerOrientation.PORTRAIT }
    }

    private fun bindViews() {
        ExApplication.appComponent().injectAdBannerView(this)

        close = findViewById(ViewIds.close)
        bannerView = findViewById(ViewIds.banner)
        skipButton = findViewById(ViewIds.skipButton)
    }

    /**
     * Cancelling first means a repeated bind cannot leave an older job running that would hide the
     * new ad early.
     */
    private fun setAdVisibilityTimer(data: AvodData) {
        closeTimer?.cancel()
        closeTimer = bindScopeToView().launch {

            delayedFlow(data.visibilityTime, TimeUnit.SECONDS).collect {
                hide()
            }

        }
    }

    /**
     * If showSkipAfter is null, the skip button stays gone and no countdown starts.
     */
    private fun setSkipTimer(data: AvodData) {
        skipTimer?.cancel()
        val showSkipAfter = data.showSkipAfter?.toInt() ?: run {
            skipButton?.visibility = View.GONE
            return
        }
        
        skipButton?.apply {
            isEnabled = false
            text = showSkipAfter.toString()
            visibility = View.VISIBLE
        }

        skipTimer = bindScopeToView().launch {

            // The block passed to countFlow swaps the skip button for the close icon.
            countFlow(1L, TimeUnit.SECONDS, showSkipAfter) {

                skipButton?.visibility = View.GONE
                close?.visibility = View.VISIBLE

            }.collect {

                // Each emitted value is subtracted from showSkipAfter to get the time left. For
                // example, 5 with an emission of 2 shows 3.
                skipButton?.text = translator.translate("sg.ui.ad.countdown", showSkipAfter - it)

            }

        }
    }

    fun bind(data: AvodData, callback: TrackingCallback) {

        bindViews()

        val banner = findBanner(data)
        if (banner == null) {
            hide()
            return
        }

        visibility = View.VISIBLE

        // Show tracking is reported once per bind that finds a banner.
        callback.onTrackUrls(data.showBannerTrackList)

        // Set up banner view

        bannerView?.apply {

            loadImage(banner.url)

            data.clickUrl?.let { clickUrl ->
                setOnClickListener {
                    context.openWebPage("", clickUrl)
                    callback.onTrackUrls(data.clickBannerTrackList)
                }
            }

        }


        // Set up skip button

        skipButton?.apply {

            // Both buttons are reset to gone before the timers start, so setSkipTimer's visibility
            // changes are not overwritten.
            visibility = View.GONE
            setOnClickListener {
                hide()
            }
        }

        
        // Set up close button

        close?.apply {
            visibility = View.GONE
            setIcon("e944", color = ResourcesCompat.getColor(context.resources, ColorRes.closeIcon, null))
            setOnClickListener {
                hide()
            }
        }

        // set up timers

        setAdVisibilityTimer(data)
        setSkipTimer(data)

    }

    /**
     * Declared as a fun interface, so callers can pass a lambda.
     */
    fun interface TrackingCallback {
        fun onTrackUrls(trackUrls: List<String>)
    }

}
