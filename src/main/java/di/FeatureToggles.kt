package di

import android.content.Context
import app.norvator.tv.norvator.ExApplication

/** Switches the stored app settings turn on. */
class FeatureToggles(context: Context) {

    private val preferences = (context.applicationContext as ExApplication).preferences

    /**
     * Whether the forced update is on for the build [versionCode]: the minimum app version the
     * server last sent is above it.
     */
    fun isEnabled(versionCode: Int): Boolean = preferences.minAppVersion > versionCode
}
