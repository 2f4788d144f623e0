/*
 * Hands a shorts view to the application object, which must implement ShortsComponentProvider.
 */
package shorts.player

import android.content.Context
import tv.norvator.shorts.ShortsView

object ShortsBinder {

    fun attach(applicationContext: Context, shortsView: ShortsView) {
        // Any other context type fails at once with IllegalStateException instead of leaving the
        // view unattached.
        if (applicationContext is ShortsComponentProvider) {
            applicationContext.attachView(shortsView)
        } else {
            throw IllegalStateException("Provide the application context which implements ShortsComponentProvider")
        }
    }
}
