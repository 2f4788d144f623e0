/*
 * Keeps parental-control state for the UI. Both refreshParentalState and setParentalControl launch
 * coroutines in viewModelScope and read settings from SettingsRepository. They publish the enabled
 * flag through pcEnabled and the age through parentalAge. The published flag is true only when the
 * stored flag and flavorConstants.isFeatureValleNor() are both true.
 */
package app.parentalcontrol

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import features.AppConfigProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.di.module.AppPreferences
import settings.SettingsRepository

class ParentalControlViewModel(
    private val flavorConstants: AppConfigProvider,
    private val settingsManager: SettingsRepository,
    private val sharedPrefs: AppPreferences
) : ViewModel() {

    private val isPcEnabled = MutableLiveData<Boolean>()

    /**
     * Holds null until a refresh or an update emits the stored age.
     */
    val parentalAge = MutableStateFlow<Int?>(null)

    companion object {
        private const val DEFAULT_AGE = 18
        private const val DISABLED_AGE = 0
    }

    fun refreshParentalState() {
        viewModelScope.launch {
            val settings = settingsManager.getSettings()
            // When no settings are returned, neither the flag nor the age changes.
            settings?.let {
                isPcEnabled.postValue(it.parentalControlEnabled && flavorConstants.isFeatureValleNor())
                parentalAge.emit(it.valleNorAge)
            }
        }
    }

    /**
     * Reads pgIconType from preferences on every call, so the map follows the currently stored
     * type.
     */
    fun getGuidanceRatings(): Map<Int, String> =
        PGIconType.mapPgGuidanceRating(sharedPrefs.pgIconType)


    val pcEnabled: LiveData<Boolean>
        get() = isPcEnabled

    /**
     * Returns false both before any value is posted and when false was posted.
     */
    val isPcEnabledValue: Boolean
        get() = isPcEnabled.value == true

    fun setParentalControl(updatedState: Boolean) {
        viewModelScope.launch {
            val currentSettings = settingsManager.getSettings()

            // The stored age is kept; a default is only used when no settings are available
            val updatedAge = currentSettings?.valleNorAge ?: if (updatedState) DEFAULT_AGE else DISABLED_AGE
            // For example, with no stored settings, enabling saves age 18 and disabling saves age
            // 0.
            val updatedSettings = settingsManager.updateSettings(updatedState, updatedAge)

            // If the update returns null, the previous enabled state is posted again and the age stays as it was.
            updatedSettings?.let {
                isPcEnabled.postValue(it.parentalControlEnabled && flavorConstants.isFeatureValleNor())
                parentalAge.emit(it.valleNorAge)
            } ?: isPcEnabled.postValue(isPcEnabledValue)
        }
    }

}
