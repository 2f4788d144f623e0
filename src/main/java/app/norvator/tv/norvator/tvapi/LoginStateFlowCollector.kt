/*
 * On each login-state emission, refreshes navigation when the controller asks for it, then updates
 * the user in the shared component holder.
 */
package app.norvator.tv.norvator.tvapi

import app.di.ComponentHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun LoginStateFlowCollector(state: Flow<Unit?>, activity: TVApiMainActivity) {
    state.collect(object : FlowCollector<Unit?> {
        override suspend fun emit(unused: Unit?) {
            if (activity.baseController.isRefreshNeeded) {
                activity.baseController.refreshNavigation(activity)
            }
            // Demo users and logged-out sessions both clear the user to null.
            if (activity.sharedPrefs.isLoggedIn() && !activity.sharedPrefs.isDemoUser) {
                ComponentHolder.getInstance().setUser(activity.sharedPrefs.userLogin)
            } else {
                ComponentHolder.getInstance().setUser(null)
            }
        }
    })
}
