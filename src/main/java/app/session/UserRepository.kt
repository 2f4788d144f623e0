package app.session

import app.analytics.AnalyticsTracker

/**
 * The signed-in user as analytics knows it: a login reports the login state with the permissions
 * the user holds, a logout reports the state alone.
 */
class UserRepository(private val analytics: AnalyticsTracker) {

    fun onLogin(permissions: List<String>) {
        analytics.trackLoginState(true)
        analytics.trackCustomParams(mapOf("permissions" to permissions.joinToString(",")))
    }

    fun onLogout() {
        analytics.trackLoginState(false)
    }
}
