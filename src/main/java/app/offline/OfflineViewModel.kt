/*
 * Supplies an offline screen with translated texts, the download feature flag and connectivity
 * callbacks, passing each call to one of its three injected collaborators; it keeps no state of
 * its own.
 */
package app.offline

import androidx.lifecycle.Lifecycle
import app.ui.StoreViewModel
import app.di3.Translator
import app.network2.NetworkMonitor
import features.AppConfigProvider

class OfflineViewModel(
    private val translator: Translator,
    private val networkReceiver: NetworkMonitor,
    private val flavorConstantsKt: AppConfigProvider
) : StoreViewModel() {

    /**
     * Only this label has a fallback: when the translator returns null, the fixed English text is
     * used, so this result is never null.
     */
    fun getNoConnectionMessage(): String {
        return translator.translate("sg.ui.error.internet.connection") ?: NO_CONNECTION_TITLE_FALLBACK
    }

    fun getDownloadButtonLabel(): String? {
        return translator.translate("sg.ui.nav.btn.download")
    }

    fun getOfflineMessage(): String? {
        return translator.translate("sg.ui.download.offline")
    }

    fun isDownloadEnabled() = flavorConstantsKt.isDownloadToGo()

    fun registerNetworkCallback(callback: NetworkMonitor.ConnectionListener, lifecycle: Lifecycle) {
        networkReceiver.addCallbackWithLifecycle(callback, lifecycle)
    }

    companion object {
        private const val NO_CONNECTION_TITLE_FALLBACK = "No internet connection available"
    }
}
