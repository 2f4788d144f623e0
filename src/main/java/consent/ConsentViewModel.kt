/*
 * Builds the rows of the consent screen from the loaded consent data and the system notification
 * setting. Both sources feed one mediator, and a change in either rebuilds the whole list with
 * translated texts. Each rebuild first cancels any build still running. Closing the screen marks
 * consent as given in the repository.
 */
package consent

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import app.norvator.tv.norvator.model.tvapi.provision.ConsentData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.notifications.NotificationStatusViewModel
import app.login.di.ProvisionRepository
import app.di3.Translator

class ConsentViewModel(
    notificationManager: NotificationManagerCompat,
    private val repository: ProvisionRepository,
    private val translator: Translator,
    appLifecycleOwner: LifecycleOwner,
) : NotificationStatusViewModel(notificationManager, appLifecycleOwner) {
    private val consentData = MutableLiveData<ConsentData>()
    /**
     * Rows are published only through this mediator, and exposed read-only as items.
     */
    private val itemsData = MediatorLiveData<List<ConsentRow>>()
    val items: LiveData<List<ConsentRow>> = itemsData
    /**
     * Holds the running build, so a newer consent or notification change can cancel it.
     */
    private var buildJob: Job? = null

    init {
        itemsData.addSource(consentData) {
            buildItems(it, getAreNotificationsEnabled().value)
        }
        itemsData.addSource(getAreNotificationsEnabled()) {
            buildItems(consentData.value, it)
        }
        viewModelScope.launch {
            // If the repository returns null, consentData stays unset and no rows are ever built.
            repository.loadConsentData()?.let {
                consentData.value = it
            }
        }
    }

    /**
     * Builds nothing until consent data exists. The list is the legal info row, then one detailed
     * row per consent in repository order, then the consent's own text label as a closing info
     * row.
     */
    private fun buildItems(consent: ConsentData?, notificationsEnabled: Boolean) {
        consent?.also {
            // Cancelling first stops an older, still-suspended translation pass from publishing
            // after a newer one.
            buildJob?.cancel()
            buildJob = viewModelScope.launch {
                itemsData.value = emptyList<ConsentRow>()
                    .plus(ConsentRow.InfoRow("sg.ui.consent.legal".translated()))
                    .plus(it.consents.map {
                        ConsentRow.DetailedRow(
                            consentId = it.id,
                            text = it.label.translated(),
                            statusText = it.status(notificationsEnabled).translated(),
                            status = it.setting
                        )
                    })
                    .plus(ConsentRow.InfoRow(it.textLabel.orEmpty().translated()))
            }
        }
    }

    // The push consent follows the notification setting instead of its own allowed flag.
    private fun Consent.status(notificationsEnabled: Boolean) =
        if (!isPushConsent() && !optIn) {
            "sg.ui.status.mandatory"
        } else if (if (isPushConsent()) notificationsEnabled else isAllowed) {
            "sg.ui.status.allowed"
        } else {
            "sg.ui.status.disallowed"
        }

    /** Leaving the consent screens counts as having answered the consent. */
    fun onClose() = repository.markConsentGiven()

    /**
     * Translates this string as a key, passing no format arguments.
     */
    private suspend fun String.translated(): String {
        return translator.translate(this, *emptyArray())
    }
}
