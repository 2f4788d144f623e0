package app.di.core

import app.analytics.AnalyticsTracker
import app.norvator.tv.norvator.ExApplication

object AppComponentProvider {

    /**
     * Returns the analytics tracker from the application component, not the component itself.
     */
    fun getAppComponent(): AnalyticsTracker {
        return ExApplication.appComponent().getAnalyticsTracker()
    }
}
