package app.core

import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.response.UiStructureResponse
import app.stopmarker.TvApiService
import app.ui.navbar.SystemPropertiesMerger
import app.ui.navbar.UiStructureMapper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The provision and the device's profile: the UI structure (the "ui" list of the TV API config)
 * and the minimum app version. Loaded again each time the app comes back to the front.
 */
class ProvisionController(
    private val transaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    private val systemPropertiesMerger: SystemPropertiesMerger,
    private val provisionRepository: ProvisionRepository,
    private val scope: CoroutineScope,
    private val sharedPrefs: AppPreferences,
    private val versionCode: Int,
    resumeProcessEvent: SharedFlow<Unit>,
    private val dispatcher: CoroutineDispatcher
) : ChangeNotifier<DeviceProfile>() {

    private val gson = Gson()
    private val profile = MutableStateFlow<Result<DeviceProfile>?>(null)
    private val forcedUpdate = MutableSharedFlow<Unit>(replay = 1)
    private val resumeJob: Job = resumeProcessEvent.onEach { loadProvisions() }.launchIn(scope)

    /** The profile of every load; a failed load comes as an error result. */
    fun deviceProfiles(): Flow<Result<DeviceProfile>> = profile.filterNotNull()

    /** Emits when the server asks for a newer app than this one. */
    fun forcedUpdates(): Flow<Unit> = forcedUpdate

    /** Fetches the provision and the config, then tells the listeners of the new profile. */
    suspend fun loadProvisions() {
        val result = withContext(dispatcher) {
            try {
                provisionRepository.fetchProvision()
                val config = transaction.fetchJsonConfig()
                val minAppVersion = config.optInt("minAppVersion", 0)
                sharedPrefs.minAppVersion = minAppVersion
                if (versionCode < minAppVersion) forcedUpdate.emit(Unit)
                val response = gson.fromJson(config.toString(), UiStructureResponse::class.java)
                SuccessResult(DeviceProfile(uiStructureMapper().map(response)))
            } catch (error: Exception) {
                ErrorResult<DeviceProfile>(error)
            }
        }
        profile.value = result
        if (result is SuccessResult) listeners.forEach { it(result.data) }
    }

    private fun uiStructureMapper(): UiStructureMapper {
        val component = ExApplication.appComponent()
        return UiStructureMapper(component.translator, component.getAppConfigProvider())
    }

    override fun onFirstListenerAdded() {
        val current = profile.value
        if (current is SuccessResult) listeners.forEach { it(current.data) } else scope.launch { loadProvisions() }
    }

    /** Stops following the app's resumes; the listeners are dropped. */
    fun release() {
        resumeJob.cancel()
        listeners.clear()
    }
}
