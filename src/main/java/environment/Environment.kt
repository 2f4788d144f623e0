package environment

import android.content.Context
import android.util.Log

/** The app's running environment, as the device checks use it: a log tagged with the app's package. */
class Environment(context: Context) {

    private val tag = context.packageName

    val logger: (String) -> Unit = { message -> Log.i(tag, message) }
}
