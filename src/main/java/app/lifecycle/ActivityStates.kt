package app.lifecycle

import android.app.Activity
import android.content.Context

/**
 * Determines states, like if an activity is in a state, where it is destroyed.
 */
object ActivityStates {

    @JvmStatic
    fun isContextDestroyed(context: Context?): Boolean {
        if(context is Activity) {
            return isActivityDestroyed(context)
        }
        // A null context counts as destroyed; a non-null, non-Activity context never does.
        return context == null
    }

    @JvmStatic
    fun isActivityDestroyed(activity: Activity?): Boolean {
        // A finishing activity also counts as destroyed.
        return activity == null || activity.isFinishing || activity.isDestroyed
    }
}
