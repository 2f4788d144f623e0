/*
 * Scales a view up from zero or down to zero around its centre over 500 ms. It makes the view
 * VISIBLE before a show and GONE after a hide, then runs the given callback.
 */
package app.norvator.tv.norvator.ds.models

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Class to work with view: visibility
 */
object UView {

    @JvmStatic
    fun scaleAnimation(view: View, show: Boolean, onAnimationEnd: () -> Unit) {
        // Visibility has to be set before a show starts, or the view would scale up while it is
        // still invisible.
        if (show) {
            view.visibility = View.VISIBLE
        }

        val from = if (show) 0f else 1f
        val to = if (show) 1f else 0f
        // The pivot is the view's current centre in pixels; a view that has not been laid out has
        // size 0 and so scales around its top-left corner.
        val anim = ScaleAnimation(
            from, to,
            from, to,
            (view.width / 2).toFloat(),
            (view.height / 2).toFloat()
        )
        anim.duration = 500
        anim.interpolator = FastOutSlowInInterpolator()
        // Keeps the end scale in place after the animation finishes instead of letting the view
        // snap back to full size.
        anim.fillAfter = true

        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                if (!show) {
                    view.visibility = View.GONE
                }
                onAnimationEnd.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        view.startAnimation(anim)
    }
}
