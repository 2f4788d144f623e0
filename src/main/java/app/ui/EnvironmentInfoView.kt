/*
 * Overlay view showing three labels read from injected AppPreferences: environment, TvApi and
 * translations. Construction inflates the layout into this view, then injects, themes and fills
 * the labels. updateLabels can be called again to refresh the text and raise the view above its
 * siblings.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.norvator.tv.norvator.ExApplication

import javax.inject.Inject

import app.di.ResourceIds
import app.di.ViewIds
import app.di.module.AppPreferences

import extensions.applyTheme

class EnvironmentInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    @Inject
    lateinit var sharedPrefs: AppPreferences

    init {
        inflate(context, ResourceIds.environmentInfoLayout, this)
        // Injection must come before updateLabels, since sharedPrefs is lateinit and reading it
        // uninjected throws.
        ExApplication.appComponent().injectEnvironmentInfoView(this)

        applyTheme()
        updateLabels()

        id = ViewIds.environmentInfoView
    }

    fun updateLabels() {
        visibility = View.VISIBLE
        // Each call forces the view visible and on top, even if it had been hidden.
        elevation = 500F
        bringToFront()

        // A null value prints as "--", so a null platform gives "Environment: --".
        findViewById<TextView>(ViewIds.environmentLabel).text = "$ENV_PREFIX ${sharedPrefs.platform ?: "--"}"
        findViewById<TextView>(ViewIds.tvApiLabel).text = "$ENDPOINT_PREFIX ${sharedPrefs.customerId ?: "--"}"
        findViewById<TextView>(ViewIds.translationsLabel).text = when {
            // The label reads UAT only when translationsUATEnabled is true.
            sharedPrefs.translationsUATEnabled -> "$TRANSLATION_PREFIX UAT"
            else -> "$TRANSLATION_PREFIX --"
        }
    }

    companion object {
        private const val ENDPOINT_PREFIX = "TvApi:"
        private const val ENV_PREFIX = "Environment:"
        private const val TRANSLATION_PREFIX = "Translations:"
    }

}
