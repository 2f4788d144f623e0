/*
 * Holds the parental guidance state for ValleNorFragment and writes changes through
 * SettingsRepository. The initial settings are loaded once, when the view model is created. Each
 * update runs in viewModelScope and then either publishes the new values or signals onError when
 * the repository returns null.
 */
package app.vallenor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.Settings
import app.di.module.AppPreferences
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import settings.SettingsRepository

class ValleNorViewModel(
    private val sharedPrefs: AppPreferences,
    private val settingsManager: SettingsRepository
) : ViewModel() {

    private val _parentalSettings = MutableLiveData<Settings>()
    val parentalSettings: LiveData<Settings>
        get() = _parentalSettings

    private val _onError = SingleLiveEvent<Unit>()
    val onError: SingleLiveEvent<Unit>
        get() = _onError

    /**
     * Must stay after _parentalSettings, because Kotlin runs property initializers and init blocks
     * in declaration order; a null result posts nothing.
     */
    init {
        viewModelScope.launch {
            settingsManager.getSettings()?.let {
                _parentalSettings.postValue(it)
            }
        }
    }

    private val _selectedLevel = MutableLiveData<Int>()
    val selectedLevel: LiveData<Int>
        get() = _selectedLevel

    private val _checkEnabled = MutableLiveData<Boolean>()
    val checkEnabled: LiveData<Boolean>
        get() = _checkEnabled

    /**
     * Rebuilt from the stored icon type on every read.
     */
    val pgOptions: Map<Int, String>
        get() = PGIconType.mapPgGuidanceRating(sharedPrefs.pgIconType)

    fun setParentalEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // Enabling sends sharedPrefs.defaultPgLevel as the guidance age; disabling sends 0.
            val valleNor = if (enabled) sharedPrefs.defaultPgLevel else 0
            // parentalControlEnabled is true in both branches; turning guidance off is expressed
            // only by age 0, which the fragment treats as off.
            settingsManager.updateSettings(
                parentalControlEnabled = true,
                valleNorAge = valleNor
            )?.let {
                _checkEnabled.postValue(enabled)
                _selectedLevel.postValue(valleNor)
            } ?: _onError.postValue(Unit)
        }

    }

    fun setGuidanceLevel(level: Int) {
        viewModelScope.launch {
            settingsManager.updateSettings(
                parentalControlEnabled = true,
                valleNorAge = level
            )?.let {
                _selectedLevel.postValue(level)
            } ?: _onError.postValue(Unit)
        }

    }

    companion object

}
