package app.ui.navbar

import androidx.lifecycle.viewModelScope
import app.di.module.AppPreferences
import app.di3.PermissionManager
import app.di3.Translator
import app.network2.NetworkMonitor
import app.norvator.tv.norvator.ExApplication
import app.session.RemovedMemberUseCase
import app.ui.StoreViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Base of the screens' view models: their translations, permissions and preferences, and the
 * member picks that BaseActivity asks for (when the selected member was removed).
 */
open class BaseViewModel(
    private val removedMemberUseCase: RemovedMemberUseCase,
    protected val translator: Translator,
    protected val permissionManager: PermissionManager,
    protected val sharedPrefs: AppPreferences,
) : StoreViewModel() {

    fun translator(): Translator = translator

    fun prefs(): AppPreferences = sharedPrefs

    /** The device's connectivity, as the app-wide monitor sees it. */
    fun networkState(): NetworkMonitor = ExApplication.appComponent.networkMonitor

    open fun memberSelectionRequests(): Flow<Unit> = removedMemberUseCase.memberSelectionRequests()

    fun selectMember(memberId: String) {
        viewModelScope.launch { removedMemberUseCase.selectMember(memberId) }
    }
}
