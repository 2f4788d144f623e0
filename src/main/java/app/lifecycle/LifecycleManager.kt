/*
 * Ties a Dialog to its activity's lifecycle so the dialog is dismissed when the activity reaches
 * the destroy step, and logs a warning for activities that are not TvBaseActivity.
 */
package app.lifecycle

import android.app.Activity
import android.app.Dialog
import android.util.Log
import app.di.injector.TvBaseActivity

object LifecycleManager {
    private val TAG = "LifecycleManager"

    fun bindDialogToActivity(activity: Activity, dialog: Dialog) {
        if (activity is TvBaseActivity) {
            // Step 5 is the destroy step of the activity lifecycle
            val onMaybeDestroy = activity.observeLifecycle(5)
            val disposable = onMaybeDestroy
                    .subscribe(DialogDismisser(dialog), StackTraceLogger)
            // Disposing when the dialog is dismissed ends the subscription, so a dialog closed
            // early is no longer held by the lifecycle stream.
            dialog.setOnDismissListener { disposable.dispose() }
        } else {
            Log.w(TAG, activity.javaClass.name + " is missing LifecycleObservableActivity, but probably needs it.")
        }
    }

    private class DialogDismisser internal constructor(private val dialog: Dialog) : (Activity) -> Unit {
        override fun invoke(activity: Activity) {
            dialog.dismiss()
        }
    }

    private object StackTraceLogger : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            t.printStackTrace()
        }
    }
}
