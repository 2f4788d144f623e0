package app.di.core

import app.analytics.AnalyticsTracker
import app.http.AuthInterceptor
import app.norvator.tv.norvator.ExApplication

object AppComponentProvider {

    /**
     * Returns the analytics tracker from the application component.
     */
    fun getAnalyticsTracker(): AnalyticsTracker {
        return ExApplication.appComponent().getAnalyticsTracker()
    }

    /**
     * The token interceptor of the application component, resolved on each call, so the HTTP
     * clients built before the session exists still get it.
     */
    fun getAuthInterceptor(): AuthInterceptor {
        return ExApplication.appComponent().authInterceptor
    }
}
