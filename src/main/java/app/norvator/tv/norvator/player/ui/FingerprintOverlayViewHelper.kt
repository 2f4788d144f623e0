package app.norvator.tv.norvator.player.ui

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel

/**
 * Shows the fingerprint overlay: the model's text at its place on the video ([FingerprintOverlayModel.x]
 * and [FingerprintOverlayModel.y] are fractions of the player's width and height) for its duration.
 */
class FingerprintOverlayViewHelper(private val container: View, private val overlay: TextView) {

    private val hide = Runnable { overlay.isVisible = false }

    fun show(model: FingerprintOverlayModel) {
        overlay.removeCallbacks(hide)
        overlay.text = model.text
        overlay.isVisible = true
        overlay.post {
            overlay.x = (container.width - overlay.width).coerceAtLeast(0) * model.x
            overlay.y = (container.height - overlay.height).coerceAtLeast(0) * model.y
        }
        overlay.postDelayed(hide, model.durationMillis)
    }

    fun clear() {
        overlay.removeCallbacks(hide)
        overlay.isVisible = false
    }
}
