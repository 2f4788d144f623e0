/*
 * Runs app launch: it checks for a forced update, starts user-info tracking, and turns an incoming
 * intent into a LaunchModel once the network is up and the authentication API and base URL are
 * settled. launchModel replays its last value to late collectors, while the three Unit event flows
 * have no replay or buffer, so an emit with no collector is dropped. handleDeepLink also writes
 * application.loading, baseUrlHelper.baseUrl and contentDeepLinkAction.
 */
package app.launch

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.navbar.ApiCallWrapper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.deeplink.AuthenticationDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.ContentDeepLinkAction
import app.di3.AppComponent
import app.di3.UserInfoHolder
import app.network2.NetworkMonitor
import app.di.providers.DeepLinkManager
import di.AuthenticationApiProvider
import features.AppConfigProvider
import app.helpers.firstNotNull
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.messagequeue.MessageQueueClient
import network.BaseUrlHelper
import payment.BasePaymentManager
import retrofit2.HttpException
import kotlinx.coroutines.Dispatchers

class LaunchViewModel(
    private val authenticationApiProvider: AuthenticationApiProvider,
    private val dp: AppComponent,
    private val versionCode : Int,
    private val deepLinkManager : DeepLinkManager,
    private val flavorConstants: AppConfigProvider,
    private val paymentManager: BasePaymentManager,
    private val userInfoProvider: UserInfoHolder,
    private val networkReceiver: NetworkMonitor,
    private val baseUrlHelper: BaseUrlHelper,
    private val endpoint: String,
    val messageQueue: MessageQueueClient,
    private val application: ExApplication,
) : ViewModel(){

    private val _launchModel = MutableSharedFlow<LaunchModel>(replay = 1)
    private val afterLoginEvent = MutableSharedFlow<Unit>()
    private val showForcedUpdateEvent = MutableSharedFlow<Unit>()
    private val showProvisionRetryEvent = MutableSharedFlow<Unit>()

    val launchModel = _launchModel as Flow<LaunchModel>
    val afterLogin = afterLoginEvent as Flow<Unit>
    val showForcedUpdate = showForcedUpdateEvent as Flow<Unit>
    val showProvisionRetry = showProvisionRetryEvent as Flow<Unit>

    /**
     * TVAPI gives the endpoint with its path cleared, keeping scheme, host and any query; SAPI
     * reads the SAPI component's sapiFlow through firstNotNull.
     */
    private suspend fun getAuthEndpoint(authenticationApi: AuthenticationApi) : String = when (authenticationApi){
        AuthenticationApi.TVAPI -> Uri.parse(endpoint).buildUpon().path("").toString()
        AuthenticationApi.SAPI -> dp.getSapi().sapiFlow.firstNotNull()
    }

    fun checkForcedUpdate(){
        viewModelScope.launch {
            // Only a minimum app version above this build forces the update.
            if (dp.getAppPreferences().minAppVersion > versionCode) showForcedUpdateEvent.emit(Unit)
            else {
                // With minAppVersion 120 and versionCode 120 this branch runs; minAppVersion 121
                // would show the forced update instead.
                launchUserInfoCollection()
                // afterLogin is emitted right after the collector is launched, not after any user
                // info arrives.
                afterLoginEvent.emit(Unit)
            }
        }
    }

    /**
     * Each call starts another collector that lives as long as viewModelScope and sends every
     * userInfo value to the analytics tracker on the IO dispatcher.
     */
    private fun launchUserInfoCollection() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                userInfoProvider.userInfo.collect {
                    dp.getAnalyticsTracker()
                        .trackUserInfo(it)
                }
            }
        }
    }

    suspend fun runPaymentSetup(context: Context) {
        paymentManager.initialize(context)
    }

    /**
     * Set only by handleDeepLink for content links, before the matching LaunchModel is emitted,
     * and not cleared when a later call resolves another link.
     */
    var contentDeepLinkAction : ContentDeepLinkAction? = null
        private set

    fun handleDeepLink(intent: Intent?): Job {
        // loading is reset at the start of each call and turned back on only when a content deep
        // link is resolved.
        application.loading = false

        // Failures escaping the launch are rethrown: an HttpException is replaced by the result of
        // ApiCallWrapper.describeHttpException, and any other exception goes out as is.
        return viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
            throw (exception as? HttpException)?.let(ApiCallWrapper::describeHttpException) ?: exception
        }) {
            networkReceiver.ensureConnected()

            // Without an authentication API only the provision-retry event is emitted; no base URL
            // or LaunchModel is set.
            val ga = authenticationApiProvider.getAuthenticationApi()
                ?: return@launch showProvisionRetryEvent.emit(Unit)

            // An HttpException here is printed and not rethrown, so the launch continues with an
            // empty base URL.
            val auth = try {
                getAuthEndpoint(ga)
            } catch (e: HttpException) {
                e.printStackTrace()
                ""
            }
            baseUrlHelper.baseUrl = auth

            (intent
                ?.takeIf { it.action == Intent.ACTION_VIEW }
                ?.let { deepLinkManager.resolveDeepLink(it) }
                ?.let {
                    // A null intent, a non-VIEW action or an unresolved link falls through to a
                    // plain LaunchModel(ga); authentication links carry their function, and other
                    // action types get a plain model.
                    when (it) {
                        is ContentDeepLinkAction -> {
                            application.loading = true
                            contentDeepLinkAction = it
                            LaunchModel(ga)
                        }
                        is AuthenticationDeepLinkAction -> {
                            LaunchModel(ga, it.authenticationFunction)
                        }
                        else -> LaunchModel(ga)
                    }
                } ?: LaunchModel(ga))
                .also { _launchModel.emit(it) }
        }
    }

    /**
     * Reports the flavor's logo-on-splash setting.
     */
    fun isFeatureEnabled() = flavorConstants.isLogoOnSplash()
}
