package app.core

import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
<<<<<<< HEAD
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
=======
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.stopmarker.TvApiService
import app.ui.navbar.SystemPropertiesMerger
>>>>>>> main
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
<<<<<<< HEAD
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
=======
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

/**
 * Keeps the device's provision current: loaded after a login and again each time the app comes
 * back to the front. Listeners get every provision loaded; a backend that no longer serves this
 * version code asks for a forced update.
>>>>>>> main
 */
class ProvisionController(
    private val transaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    private val systemPropertiesMerger: SystemPropertiesMerger,
    private val provisionRepository: ProvisionRepository,
    private val scope: CoroutineScope,
    private val sharedPrefs: AppPreferences,
    private val versionCode: Int,
<<<<<<< HEAD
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
=======
    private val resumeProcessEvent: SharedFlow<Unit>,
    private val dispatcher: CoroutineDispatcher,
) : ChangeNotifier<Provision>() {

    private val forcedUpdate = MutableSharedFlow<Unit>(replay = 1)
    private var resumeJob: Job? = null

    /** One event when this version is below the lowest one the backend still serves. */
    fun forcedUpdates(): Flow<Unit> = forcedUpdate

    suspend fun loadProvisions() {
        val provision = withContext(dispatcher) { provisionRepository.fetchProvision() }
        if (provision == null) {
            messageQueue.sendError(message = "Provision could not be loaded", context = MessageQueryContext.SYSTEM, errorLevel = ErrorLevel.INFO)
            return
        }
        if (sharedPrefs.minAppVersion > versionCode) forcedUpdate.emit(Unit)
        listeners.toList().forEach { it(provision) }
    }

    /** Reloads on every return to the front while someone listens. */
    override fun onFirstListenerAdded() {
        resumeJob = resumeProcessEvent.onEach { loadProvisions() }.launchIn(scope)
    }

    fun release() {
        resumeJob?.cancel()
        resumeJob = null
>>>>>>> main
        listeners.clear()
    }
}
