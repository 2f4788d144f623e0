package core

import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider

/** The app's analytics tracker for the classes that are not injected, read from the application component on each call. */
object AnalyticsProvider {

    fun tracker(): AnalyticsTracker = AppComponentProvider.getAnalyticsTracker()

    fun get(): AnalyticsTracker = tracker()

    fun agentHelper(): AnalyticsTracker = tracker()

    fun getTracker(): AnalyticsTracker = tracker()
}
