/*
 * Fades views in or out by animating alpha over a default 300 ms, changing visibility at the edges
 * of the animation. Both functions start the animator and return it so callers can cancel it.
 */
package app.ui.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

fun View.fadeIn(duration: Long = 300L, onAnimationEnd: () -> Unit = {}): ObjectAnimator {
    // The view is INVISIBLE until the animation starts, then VISIBLE while alpha rises from 0.
    visibility = View.INVISIBLE

    val fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f)
    fadeInAnimator.duration = duration
    fadeInAnimator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            visibility = View.VISIBLE
        }

        // Android also calls onAnimationEnd after a cancel, so the callback runs then too.
        override fun onAnimationEnd(animation: Animator) = onAnimationEnd()
    })
    fadeInAnimator.start()
    return fadeInAnimator
}

fun View.fadeOut(duration: Long = 300L, onAnimationEnd: () -> Unit = {}): ObjectAnimator {
    val fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f)
    fadeOutAnimator.duration = duration
    fadeOutAnimator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // GONE is set even after a cancel, leaving alpha where it stopped; fadeIn restarts
            // from 0.
            visibility = View.GONE
            onAnimationEnd()
        }
    })
    fadeOutAnimator.start()
    return fadeOutAnimator
}
