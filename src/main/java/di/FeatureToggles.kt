package di

import android.content.Context

/**
 * Switches for guarded behaviour, by id, kept in the app's "feature_toggles" preferences. A toggle
 * that was never stored counts as on, so a guard stays in force unless it has been turned off.
 */
class FeatureToggles(context: Context) {
    private val prefs = context.getSharedPreferences("feature_toggles", Context.MODE_PRIVATE)

    fun isEnabled(id: Int): Boolean = prefs.getBoolean(id.toString(), true)
}
