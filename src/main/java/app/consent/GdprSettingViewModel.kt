/*
 * Holds the state for one consent settings screen. Setting consentId loads that consent from the
 * repository, and a mediator combines it with the inherited notification-enabled state into a
 * translated GdprSettingModel. Saving fetches the consent again, sends its setting with the new
 * choice, records in preferences that consent was given, and reloads. If either repository step
 * returns null, it republishes the last loaded consent instead. Saving does nothing until
 * consentId has been set.
 */
package app.consent

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.di.module.AppPreferences
import app.di3.Translator
import app.login.di.ProvisionRepository
import app.notifications.NotificationStatusViewModel
import app.norvator.tv.norvator.model.tvapi.provision.Consent
import kotlinx.coroutines.launch
import io.reactivex.disposables.CompositeDisposable

class GdprSettingViewModel(
    notificationManager: NotificationManagerCompat,
    private val repository: ProvisionRepository,
    private val translator: Translator,
    private val sharedPrefs: AppPreferences,
    appLifecycleOwner: LifecycleOwner
) : NotificationStatusViewModel(notificationManager, appLifecycleOwner) {

    companion object{
        private const val TAG = "GdprSettingViewModel"
    }

    private val disposables = CompositeDisposable()

    private val consent = MutableLiveData<Consent>()

    private val _setting = MediatorLiveData<GdprSettingModel>()
    val setting:LiveData<GdprSettingModel> = _setting

    /**
     * Assigning null keeps the current consent and loads nothing. Each non-null assignment starts
     * a new load, even when the id is unchanged.
     */
    var consentId:String? = null
        set(value) {
            field = value
            value?.let {
                loadConsent(it)
            }
        }

    init {
        val notificationsEnabled = getAreNotificationsEnabled()

        // A change in either source rebuilds the whole model, so the consent and the notification
        // state are always published together.
        _setting.addSource(consent) {
                            publishConsent(it, getAreNotificationsEnabled().value!!)
        }

        _setting.addSource(notificationsEnabled) {
                            publishConsent(consent.value, it)
        }
    }

    private fun publishConsent(consent: Consent?, notificationsEnabled: Boolean) {
        // Nothing is published until a consent has loaded, so a notification change that arrives
        // earlier is dropped.
        val i = consent ?: return
        // The messaging consent follows the system notification setting
        val isEnable = if (i.id == "messaging") notificationsEnabled else i.isAllowed
        // Label translation suspends, so the model is built and posted from a coroutine.
        viewModelScope.launch {
            _setting.postValue(GdprSettingModel(
                    id = i.id,
                    name = translateLabel(i.label),
                    isAllowed = isEnable,
                    description = translateLabel(i.textLabel),
                    optIn = i.optIn,
                    optOutConfirmLabel = i.optOutConfirmLabel))

        }
    }

    private fun loadConsent(consentId:String) {
        viewModelScope.launch {
                    // A null result leaves the previously loaded consent and the published model
                    // as they were.
                    repository.getConsent(consentId)?.let { consent.value = it }
                }
    }

    private suspend fun translateLabel(label: String):String = translator.translate(label)

    fun saveConsentSetting(isAllowed: Boolean) {
        viewModelScope.launch {
            val id = consentId ?: return@launch
            val savedConsent = repository.getConsent(id)
                    ?: run { publishConsent(consent.value, getAreNotificationsEnabled().value!!); return@launch }
            val setting = savedConsent.setting as String
            repository.updateConsent(setting, isAllowed)
                    ?: run { publishConsent(consent.value, getAreNotificationsEnabled().value!!); return@launch }
            // This is reached only after both the lookup and the update return non-null.
            sharedPrefs.hasConsentBeenGiven = true
            // Reloading republishes the model with the saved value. A failed update republishes
            // the last loaded consent, so the old state is shown again.
            loadConsent(id)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
