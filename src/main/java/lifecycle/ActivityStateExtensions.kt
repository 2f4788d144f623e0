package lifecycle

import android.app.Activity
import android.content.Context
import app.lifecycle.ActivityStates

/** Receiver forms of [ActivityStates]: true when the activity (or the activity behind the context) is gone or finishing. */
fun Activity?.isActivityDestroyed(): Boolean = ActivityStates.isActivityDestroyed(this)

fun Context?.isContextDestroyed(): Boolean = ActivityStates.isContextDestroyed(this)
