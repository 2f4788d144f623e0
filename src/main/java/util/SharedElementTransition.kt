package util

import android.content.Context
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet
import app.di.IntegerIds

/** Moves a shared view from its place on the old screen to its place on the new one. */
class SharedElementTransition(context: Context) : TransitionSet() {
    init {
        duration = context.resources.getInteger(IntegerIds.transitionDuration).toLong()
        interpolator = FastOutSlowInInterpolator()
        addTransition(ChangeBounds())
        addTransition(ChangeClipBounds())
        addTransition(ChangeTransform())
    }
}
