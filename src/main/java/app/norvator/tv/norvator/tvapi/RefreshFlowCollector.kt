/*
 * Opens the force-update screen on every refresh signal, for as long as the flow keeps emitting.
 */
package app.norvator.tv.norvator.tvapi

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun RefreshFlowCollector(refresh: Flow<Unit>, activity: TVApiMainActivity) {
    refresh.collect(object : FlowCollector<Unit?> {
        override suspend fun emit(value: Unit?) {
            activity.openForceUpdateScreen()
        }
    })
}
