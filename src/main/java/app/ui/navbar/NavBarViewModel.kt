/*
 * Backs the main navigation screen. It merges the device profile from the provision controller
 * with the members-enabled flag into one navigation state, and exposes consent, purchase, badge,
 * forced-update and translation signals to the screen. Profiles arrive both from the controller's
 * deviceProfiles flow and from a change listener on the same controller, and both paths go through
 * updateDeviceProfile, which drops values equal to the current one. Action methods launch deletes,
 * provisioning toggles, root checks and consent answers on viewModelScope. onCleared unregisters
 * the listener and then releases the controller.
 */
package app.ui.navbar

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.core.BouquetController
import app.core.ChangeListener
import app.core.MarkersController
import app.core.ProvisionController
import app.di.core.AppComponentProvider
import app.di.core.ConsentResult
import app.di.core.DialogUtils
import app.di.module.AppPreferences
import app.di3.PermissionManager
import app.di3.Translator
import app.download.report.DownloadReporter
import app.messagequeue.MessageQueueClient
import app.login.di.ProvisionRepository
import app.session.MembersEnabledChecker
import app.session.RemovedMemberUseCase
import app.stopmarker.TvApiService
import app.ui.ComponentIconProvider
import cast2.CastViewRepository
import npvr.NpvrManager
import livedata.SingleLiveEvent
import di.AuthenticationApiProvider
import drm.DownloadsUseCase
import zenvoto.ZenvotoHelper
import app.reactive.RelaySubject
import connection.ConnectionChangeListener
import payment.BasePaymentManager
import player.ads.AdPlaybackTracker
import security.RootChecker
import util.getScreenLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navbar.NavBarState

class NavBarViewModel(
    removedMemberUseCase: RemovedMemberUseCase,
    translator: Translator,
    permissionManager: PermissionManager,
    sharedPrefs: AppPreferences,
    areMembersEnabled: MembersEnabledChecker,
    castDevicesRepository: CastViewRepository,
    private val authenticationApiProvider: AuthenticationApiProvider,
    private val transaction: TvApiService,
    private val _purchaseEvent: MutableSharedFlow<BasePaymentManager.ContentEvent>,
    private val bouquetController: BouquetController,
    private val profileController: ProvisionController,
    private val provisionRepository: ProvisionRepository,
    private val playbackStatistics: AdPlaybackTracker,
    val componentIconProvider: ComponentIconProvider,
    private val zenvotoHelper: ZenvotoHelper,
    private val _badgeEvent: MutableStateFlow<Int>,
    private val networkListener: ConnectionChangeListener,
    private val fetchDownloadsUseCase: DownloadsUseCase,
    val featureLevel: Int,
    private val downloadStatisticsManager: DownloadReporter,
    private val msqMarkersController: MarkersController,
    private val messageQueue: MessageQueueClient,
    private val npvrManager: NpvrManager
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    /**
     * Holds Loading first, then a Populated state only once both a profile and the members flag
     * are non-null.
     */
    private val navBarLiveData = MediatorLiveData<ViewState<NavBarState>>()
    /**
     * Written only by updateDeviceProfile, and only when the new profile differs from the stored
     * one.
     */
    private val deviceProfile = MutableLiveData<DeviceProfile>()
    /**
     * Stays null until the checker's flow first emits, so the navigation state waits for it.
     */
    private val membersEnabled: LiveData<Boolean> = areMembersEnabled.observe().asLiveData()
    /**
     * Posted by checkConsent when the repository's hasConsent returns true.
     */
    private val _consent = SingleLiveEvent<Unit>()

    /**
     * Receives the current translator each time a different device profile is stored.
     */
    val onTranslations: RelaySubject<Translator> = RelaySubject.create()
    val consent: LiveData<Unit> = _consent
    val purchaseEvent: Flow<BasePaymentManager.ContentEvent> = _purchaseEvent
    val showForcedUpdate: Flow<Unit> = profileController.forcedUpdates()
    val badgeEvent: Flow<Int> = _badgeEvent
    /**
     * These three values are read once, at construction, so later preference changes don't reach
     * them; a null email poll URL becomes an empty string.
     */
    val isRootCheckEnabled: Boolean = sharedPrefs.isRootCheckEnabled
    val isEmailpollEnabled: Boolean = sharedPrefs.isEmailpollEnabled
    val emailpoolUrl: String = sharedPrefs.emailpollUrl.orEmpty()
    val navBarState: LiveData<ViewState<NavBarState>> = navBarLiveData

    /**
     * Looked up from AppComponentProvider on every access rather than held.
     */
    private val analytics get() = AppComponentProvider.getAnalyticsTracker()

    // listeners

    private val onProfileChangeListener = object : ChangeListener<DeviceProfile> {
        // Profiles pushed through the listener take the same path as flow emissions, so the
        // equality check in updateDeviceProfile absorbs duplicates.
        override fun onDataChanged(value: DeviceProfile) {
            onProfileChanged(value as DeviceProfile)
        }

        private fun onProfileChanged(data: DeviceProfile) {
            updateDeviceProfile(data)
        }
    }

    /***** LIFECYCLE *****/

    init {
        castDevicesRepository.refreshDevicesIfEmpty()
        // The four steps run in order in one coroutine; because checkConsent suspends,
        // networkListener.initialize and the download reporter start only after it returns.
        viewModelScope.launch {
            observeProfile()
            checkConsent()
            networkListener.initialize()
            downloadStatisticsManager.start()
        }
        // Each source recomputes with the latest value of the other, so whichever arrives first
        // changes nothing until the other is non-null.
        navBarLiveData.addSource(deviceProfile) { profile ->
            publishNavState(profile, membersEnabled.value)
        }
        navBarLiveData.addSource(membersEnabled) { memberEnabled ->
            publishNavState(deviceProfile.value, memberEnabled)
        }
    }

    private fun observeProfile() {
        // Loading is shown until the first profile is published.
        navBarLiveData.postValue(ViewState.Loading())
        profileController.deviceProfiles().onEach {
            // Each emission goes through handleViewState together with the mediator, and any
            // profile it returns is passed to updateDeviceProfile.
            handleViewState(it, navBarLiveData)?.run(::updateDeviceProfile)
        }.launchIn(viewModelScope)
        profileController.addListener(onProfileChangeListener)
    }

    private suspend fun checkConsent() {
        // Without a connection no consent event is posted at all.
        if (!networkState().isConnected()) return
        if (provisionRepository.hasConsent()) {
            _consent.postValue(Unit)
        }
    }

    private var memberChoiceAsked = false

    /**
     * Also asks who's watching once when the main screen starts, with profiles and "choose profile
     * at start" on, unless that start asks for consent.
     */
    override fun memberSelectionRequests(): Flow<Unit> = merge(flow {
        // The flag is set after the check whether or not Unit was emitted, so across all
        // collections this flow emits at most once per ViewModel.
        if (!memberChoiceAsked && prefs().areMembersEnabled && prefs().displayMembersScreenAtEachStart && !provisionRepository.hasConsent()) emit(Unit)
        memberChoiceAsked = true
    }, super.memberSelectionRequests())

    /***** STATE *****/

    fun refreshNavState() {
        // Does nothing while either value is still null.
        publishNavState(deviceProfile.value, membersEnabled.value)
    }

    private fun publishNavState(profile: DeviceProfile?, enabled: Boolean?) {
        if (profile != null && enabled != null) {
            navBarLiveData.value = ViewState.Populated(NavBarState(profile, enabled))
        }
    }

    private fun updateDeviceProfile(data: DeviceProfile) {
        // Runs on every call, including calls whose profile equals the stored one.
        playbackStatistics.initStatsLibs()
        if (data != deviceProfile.value) {
            deviceProfile.value = data
            // Translations are emitted only after the new profile is stored.
            onTranslations.accept(translator())
        }
    }

    /***** ACTIONS *****/

    /* * Bookmarks * */
    private fun removeBookmarks(assets: List<ShortAsset>, onComplete: () -> Unit) = viewModelScope.launch {
        // Each removal helper calls onComplete only after its service call returns; if that call
        // throws, the coroutine ends and onComplete never runs.
        val ids = assets.map { it.id }
        transaction.deleteBookmarks(ids)
        onComplete()
    }

    /* * Favourites * */
    private fun removeFavourites(assets: List<ShortAsset>, onComplete: () -> Unit) = viewModelScope.launch {
        val ids = assets.map { it.id }
        transaction.updateFavourite(FavouriteUpdate(null, ids))
        onComplete()
    }

    /* * Markers * */
    private fun removeMarkers(assets: List<ShortAsset>, onComplete: () -> Unit) = viewModelScope.launch {
        msqMarkersController.deleteMarkers(assets)
        onComplete()
    }

    /* * Reminders * */
    private fun removeReminders(assets: List<ShortAsset>, onComplete: () -> Unit) = viewModelScope.launch {
        val ids = assets.map { it.id }
        transaction.deleteReminders(ids)
        onComplete()
    }

    /* * Recordings * */
    private fun removeRecordings(assets: List<ShortAsset>, onComplete: () -> Unit) = viewModelScope.launch {
        // One removeRecording call per asset, in list order.
        assets.forEach { item -> npvrManager.removeRecording(item) }
        onComplete()
    }

    suspend fun fetchZenvotoBadgeCount() = zenvotoHelper.getBadgeCount()
    suspend fun fetchAsset(id: String) = getData(transaction.singleAssetWithDetails(id))
    suspend fun fetchChannelByName(channelName: String) = bouquetController.findChannel(channelName)
    fun isSettingEnabled(): Boolean = prefs().isAdsBlocked()

    fun enableProvision() {
        viewModelScope.launch {
            provisionRepository.setProvisioningEnabled(true)
        }
    }

    fun disableProvision() {
        viewModelScope.launch {
            provisionRepository.setProvisioningEnabled(false)
        }
    }

    // The root check runs off the main thread; the warning dialog is shown back on the main thread.
    fun checkRootedDevice(context: Activity) {
        viewModelScope.launch(Dispatchers.IO) {
            // RootChecker runs on the IO dispatcher with the Activity passed in.
            if (RootChecker(context).isRooted()) {
                prefs().isDeviceRooted = true
                // The report and the dialog happen only when isRootCheckEnabled is true. The flag above
                // is set either way.
                if (prefs().isRootCheckEnabled) {
                    // Uses the same error code that reportPageError sends.
                    val errorMessage = translator().translate("sg.ui.error.device.rooted", "016")
                    reportPageError(context.getScreenLabel(), errorMessage)
                    // The dialog needs the main dispatcher because the check runs on IO.
                    withContext(Dispatchers.Main) { DialogUtils.showWarningDialog(context, errorMessage) }
                }
            } else {
                prefs().isDeviceRooted = false
            }
        }
    }

    fun deleteAssets(assets: List<ShortAsset>, deletableType: DeletableType, onComplete: () -> Unit) {
        // RECORDINGS and SCHEDULED_SERIES share removeRecordings; any other type does nothing, and
        // onComplete is never called.
        when (deletableType) {
            DeletableType.FAVORITES -> removeFavourites(assets, onComplete)
            DeletableType.BOOKMARK -> removeBookmarks(assets, onComplete)
            DeletableType.RECORDINGS -> removeRecordings(assets, onComplete)
            DeletableType.REMINDERS -> removeReminders(assets, onComplete)
            DeletableType.SCHEDULED_SERIES -> removeRecordings(assets, onComplete)
            DeletableType.MARKERS -> removeMarkers(assets, onComplete)

            else -> Unit
        }
    }

    fun toggleSetting(): Boolean {
        // Example: when sync is off, maintenance mode is set and true is returned; when sync is
        // on, nothing is written and false is returned.
        val enabled = prefs().isSyncEnabled()
        if (!enabled) prefs().setMaintenanceMode(true)
        return !enabled
    }

    fun trackFirstAction(optionSelected: String) = analytics.trackOptionSelected("first time", optionSelected)

    /**
     * One error gives three reports: a register-done event, a page error, and a warning-level
     * message queue error in the SYSTEM context.
     */
    private fun reportPageError(screenName: String, errorMessage: String) {
        analytics.trackRegisterDone()
        analytics.trackPageError(screenName, "016", errorMessage)
        messageQueue.sendError("016", null, errorMessage, MessageQueryContext.SYSTEM, ErrorLevel.WARNING, null, null)
    }

    suspend fun getAuthenticationApi(): AuthenticationApi = authenticationApiProvider.fetch()

    /***** LIFECYCLE *****/

    override fun onCleared() {
        super.onCleared()
        // The listener is removed before the controller is released.
        profileController.removeListener(onProfileChangeListener)
        profileController.release()
    }

    /**
     * Index into the profile's bottom-bar list; it starts at the first entry.
     */
    var selectedItemId: Int = 0

    /** The id of the bottom-bar entry the user is on; "" until the bar is known. */
    val pageId: String
        get() = (navBarState.value as? ViewState.Populated)?.data?.deviceProfile?.ui?.ui?.getOrNull(selectedItemId)?.id.orEmpty()

    val isDebugModeEnabled: Boolean
        get() = prefs().tvapiDebugMode

    fun getProvision(): Provision? = provisionRepository.getProvision()
    /**
     * Returns hasConsent unchanged, the same value checkConsent and memberSelectionRequests read.
     */
    suspend fun isConsentNeeded(): Boolean = provisionRepository.hasConsent()

    /** The email poll page is shown after consent when the provision turns it on. */
    fun shouldShowEmailPolling(): Boolean = isEmailpollEnabled && emailForPolling != null

    val emailForPolling: String?
        get() = emailpoolUrl.takeIf { it.isNotBlank() }

    /** Every consent option of the provision is answered yes. */
    fun onConsentAccepted() = answerConsents(true)

    /** Every consent option of the provision is answered no. */
    fun onConsentDeclined() = answerConsents(false)

    /** The answers apply at once: the provision reloads, so the features they allow follow them. */
    private fun answerConsents(allowed: Boolean) {
        viewModelScope.launch {
            // If loadConsentData returns null, no consent is updated, but the provisions still
            // reload.
            provisionRepository.loadConsentData()?.consents?.forEach { provisionRepository.updateConsent(it.setting, allowed) }
            profileController.loadProvisions()
        }
    }

    /** Only an "allow" counts as consent given; "configure" waits for the settings screen. */
    fun saveConsentResult(code: Int) {
        // Any other code, including configure, stores false.
        prefs().hasConsentBeenGiven = code == ConsentResult.Allow.toCode()
    }
}
