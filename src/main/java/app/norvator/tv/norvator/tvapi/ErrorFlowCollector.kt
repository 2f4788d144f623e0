/*
 * Collects content events, leaving the settings screen when a Done event arrives there and showing
 * a dialog for any event that carries a message. The current screen is looked up afresh on each
 * emission.
 */
package app.norvator.tv.norvator.tvapi

import app.norvator.tv.norvator.model.extensions.appendToErrorCode
import app.account.TvApiSettingsFragment
import app.di.core.BackStackUtils
import app.di.core.DialogUtils
import app.di.ViewIds
import app.ui.navbar.NavigationFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import payment.BasePaymentManager.ContentEvent

suspend fun ErrorFlowCollector(state: Flow<ContentEvent?>, activity: TVApiMainActivity) {
    state.collect(object : FlowCollector<ContentEvent?> {
        override suspend fun emit(value: ContentEvent?) {
            val navigationFragment = activity.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer) as? NavigationFragment
            // Null when the container holds no navigation fragment, which skips the back-stack
            // step.
            val currentFragment = navigationFragment?.currentFragment()
            // Leave the settings screen once its content event is done
            if (currentFragment is TvApiSettingsFragment
                && value is ContentEvent.Done
            ) {
                BackStackUtils.clearBackStack(currentFragment)
            }
            if (value != null) {
                val messageID = value.message
                // Null events and events without a message show no dialog.
                if (messageID != null) {
                    var errorMessage = activity.translator.translate(messageID)
                    if (value is ContentEvent.ErrorEvent) {
                        val errorCode = value.errorCode
                        if (errorCode != null) {
                            // Falls back to the translated text alone if appending the code yields
                            // null.
                            errorMessage = appendToErrorCode(errorMessage, errorCode) ?: errorMessage
                        }
                    }
                    DialogUtils.showMessageDialog(activity, errorMessage)
                }
            }
        }
    })
}
