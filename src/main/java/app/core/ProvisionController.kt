package app.core

import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.response.UiStructureResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.stopmarker.TvApiService
import app.ui.navbar.SystemPropertiesMerger
import app.ui.navbar.UiStructureMapper
import com.google.gson.Gson
import consent2.ConsentSettings
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

/**
 * Keeps the device's provision current: loaded after a login and again each time the app comes
 * back to the front. Listeners get the device profile of every load; a backend that no longer serves this
 * version code asks for a forced update.
 */
class ProvisionController(
    private val transaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    private val systemPropertiesMerger: SystemPropertiesMerger,
    private val provisionRepository: ProvisionRepository,
    private val scope: CoroutineScope,
    private val sharedPrefs: AppPreferences,
    private val versionCode: Int,
    private val resumeProcessEvent: SharedFlow<Unit>,
    private val dispatcher: CoroutineDispatcher,
) : ChangeNotifier<DeviceProfile>() {

    private val forcedUpdate = MutableSharedFlow<Unit>(replay = 1)
    private val deviceProfiles = MutableSharedFlow<Result<DeviceProfile>>(replay = 1)

    /** Set by the component once built: it needs the translator and the flavour. */
    @Inject
    lateinit var uiStructureMapper: UiStructureMapper
    private var resumeJob: Job? = null

    /** One event when this version is below the lowest one the backend still serves. */
    fun forcedUpdates(): Flow<Unit> = forcedUpdate

    /** The device's profile (the "ui" of the TV API config) of every load; a failed one as an error. */
    fun deviceProfiles(): Flow<Result<DeviceProfile>> = deviceProfiles

    private suspend fun loadDeviceProfile(): Result<DeviceProfile> = withContext(dispatcher) {
        try {
            val response = Gson().fromJson(transaction.fetchJsonConfig().toString(), UiStructureResponse::class.java)
            SuccessResult(DeviceProfile(uiStructureMapper.map(response)))
        } catch (error: Exception) {
            ErrorResult(error)
        }
    }

    suspend fun loadProvisions() {
        val provision = withContext(dispatcher) { provisionRepository.fetchProvision() }
        if (provision == null) {
            messageQueue.sendError(message = "Provision could not be loaded", context = MessageQueryContext.SYSTEM, errorLevel = ErrorLevel.INFO)
            return
        }
        // The display-ad server, and the features the user's consents allow.
        provision.system?.parameters?.adsUrl?.let { sharedPrefs.castoolaBannersUrl = it }
        val consents = withContext(dispatcher) { provisionRepository.loadConsentData()?.consents }
        ConsentSettings(provision.system?.parameters, consents, sharedPrefs).applyConsents()
        if (sharedPrefs.minAppVersion > versionCode) forcedUpdate.emit(Unit)
        val profile = loadDeviceProfile()
        if (profile is SuccessResult) {
            // The Library entry is where the details page's genre links open
            profile.data.ui.ui.firstOrNull { it.mainComponent.type == ComponentType.LIBRARY }?.let { sharedPrefs.onDemandComponentID = it.id }
            listeners.toList().forEach { it(profile.data) }
        }
        deviceProfiles.emit(profile)
    }

    /** Reloads on every return to the front while someone listens. */
    override fun onFirstListenerAdded() {
        resumeJob?.cancel()
        resumeJob = resumeProcessEvent.onEach { loadProvisions() }.launchIn(scope)
    }

    fun release() {
        resumeJob?.cancel()
        resumeJob = null
        listeners.clear()
    }
}
