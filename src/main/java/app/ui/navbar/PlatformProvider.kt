package app.ui.navbar

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import javax.inject.Inject

/**
 * The platform this app runs on, as the server knows it: a TV ("androidtv") or a phone or tablet
 * ("android").
 */
class PlatformProvider @Inject constructor(private val context: Context) {

    val isTv: Boolean
        get() {
            val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            return uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        }

    fun getPlatform(): String = if (isTv) PLATFORM_TV else PLATFORM_MOBILE

    fun getPlatformId(): String = getPlatform()

    /** The name shown to people, e.g. on the about page. */
    fun platformName(): String? = if (isTv) "Android TV" else "Android"

    companion object {
        const val PLATFORM_TV = "androidtv"
        const val PLATFORM_MOBILE = "android"
    }
}
