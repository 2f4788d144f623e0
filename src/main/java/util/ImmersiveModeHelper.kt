/*
 * Lets an activity draw under a transparent status bar: the layout flags extend content behind the
 * bar, the translucent flag is cleared, and the bar colour is set to transparent.
 */
package util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

class ImmersiveModeHelper {
    companion object ImmersiveMode {

        fun makeStatusBarTransparent(activity: Activity) {
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }
}
