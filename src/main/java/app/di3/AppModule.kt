/*
 * Dagger module that builds the app's shared object graph: preferences, HTTP stack, session
 * handling, repositories and fixed config values. AppPreferences and AppConfigProvider feed most
 * providers, and the @DefaultEndpoint string resolved from them feeds WebRequest and
 * AuthInterceptor, while WebRequest in turn feeds the repositories. Dagger orders creation by each
 * method's parameters, not by declaration order. @Singleton providers run once per component and
 * every injection shares that instance; unscoped providers run again at each injection, so values
 * they read from preferences reflect the moment of injection.
 */
package app.di3

import android.app.Application
import android.os.Build
import androidx.media3.common.util.UnstableApi
import analytics.AnalyticsAgentHelper
import app.di.DimenIds
import app.di.core.AppComponentProvider2
import app.di.core.UserSessionHelper
import app.di.module.AppPreferences
import app.di.module.AppPreferencesImpl
import app.di.module.BroadcastIntentMap
import app.di.module.DpConfigModel
import app.http.AuthInterceptor
import app.http.UserAgentInterceptor
import app.login.di.ProvisionRepository
import app.login.di.SessionProvisionProvider
import app.login2.DeviceInfoProvider
import app.messagequeue.MessageQueueClient
import api.TvApi
import network.BaseUrlHelper
import network.RequestsHelper
import app.network.web.BaseUrlHelperImpl
import app.network.web.RequestsHelperImpl
import network.WebRequest
import app.network.web.WebRequestImpl
import app.network2.SessionChecker
import app.player.language.TrackLanguageSelector
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.account.UserDataProviderImpl
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.network.NotificationReceiver
import app.stopmarker.DeviceRepository
import app.stopmarker.DeviceRepositoryImpl
import app.stopmarker.LoginRepository
import app.stopmarker.LoginRepositoryImpl
import app.stopmarker.StopMarkerRepository
import app.stopmarker.StopMarkerRepositoryImpl
import app.stopmarker.TvApiService
import app.stopmarker.TvApiServiceImpl
import app.ui.navbar.BackoffEvent
import app.ui.navbar.LogOutEvent
import app.ui.navbar.PlatformProvider
import app.ui.navbar.ReRequestProvisionUseCase
import app.ui.navbar.SessionHandler
import app.ui.navbar.SessionHandler2
import cache.CacheRegistry
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import zenvoto.ZenvotoApi
import zenvoto.ZenvotoHelper
import features.AppConfigProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Interceptor
import settings.SettingsRepository
import java.util.Locale
import javax.inject.Singleton

@Module
class AppModule() {

    companion object

    /**
     * Singleton, so this one AppPreferences backs every provider below; the `!!` makes graph
     * creation fail with a NullPointerException if no AppConfigProvider is bound.
     */
    @Provides
    @Singleton
    fun createSharedPrefs(
        application: Application,
        flavorConstantsKt: AppConfigProvider?
    ): AppPreferences {
        return AppPreferencesImpl(application.applicationContext, flavorConstantsKt!!)
    }

    @Provides
    @Singleton
    fun createTvApiService(
        webRequest: WebRequest,
        sharedPrefs: AppPreferences,
        translator: Translator
    ): TvApiService {
        return TvApiServiceImpl(webRequest, sharedPrefs, translator)
    }

    /**
     * Singleton, so every injection point of SessionHandler2 shares one SessionHandler and its
     * state.
     */
    @Provides
    @Singleton
    fun createTvApiSessionHandler(
        platformProvider: PlatformProvider,
        zenvotoHelper: ZenvotoApi,
        deviceInfoProvider: DeviceInfoProvider,
        cacheCleaner: CacheRegistry,
        sharedPrefs: AppPreferences,
        backoffEvent: BackoffEvent,
        provisionProvider: SessionProvisionProvider,
        sessionRestApi: TvApi,
        loginEvent: MutableStateFlow<String>,
        baseUrlHelper: BaseUrlHelper,
        messageQueue: MessageQueueClient,
        componentProvider: AppComponentProvider2,
        flavorConstants: AppConfigProvider,
        paringTransaction: LoginRepository,
        broadcastIntentMap: BroadcastIntentMap,
        @AppFeatureLevel featureLevel: Int,
        dataProvider: DataProvider,
        reRequestProvisionUseCase: ReRequestProvisionUseCase
    ): SessionHandler2 {
        // Arguments are positional and follow SessionHandler's constructor order, not this
        // method's parameter order; reorder both together.
        return SessionHandler(
            sharedPrefs,
            deviceInfoProvider,
            platformProvider,
            zenvotoHelper,
            cacheCleaner,
            sessionRestApi,
            featureLevel,
            provisionProvider,
            backoffEvent,
            loginEvent,
            baseUrlHelper,
            paringTransaction,
            messageQueue,
            broadcastIntentMap,
            componentProvider,
            dataProvider,
            reRequestProvisionUseCase,
            flavorConstants,
        )
    }

    /**
     * The constructor takes featureLevel before markersEvent, the reverse of this method's
     * parameter order.
     */
    @Provides
    @Singleton
    fun createStopMarkerRepository(
        webRequest: WebRequest,
        markersEvent: MutableSharedFlow<Unit>,
        @AppFeatureLevel featureLevel: Int
    ): StopMarkerRepository {
        return StopMarkerRepositoryImpl(webRequest, featureLevel, markersEvent)
    }

    /**
     * This singleton keeps the SessionHandler it receives at creation, the same instance that is
     * injected elsewhere.
     */
    @Provides
    @Singleton
    fun createAuthInterceptor(
        tvApiSessionHandler: SessionHandler2,
        tokenValidator: SessionChecker,
        backoffEvent: BackoffEvent,
        sharedPrefs: AppPreferences,
        @DefaultEndpoint endpoint: String
    ): AuthInterceptor {
        return AuthInterceptor(tvApiSessionHandler, tokenValidator, backoffEvent, sharedPrefs, endpoint)
    }

    @Provides
    @Singleton
    fun createUserDataProvider(sharedPrefs: AppPreferences, flavorConstants: AppConfigProvider, configModel: DpConfigModel): UserDataProvider {
        return UserDataProviderImpl(sharedPrefs, flavorConstants, configModel)
    }

    @AppFeatureLevel
    @Provides
    fun getFeatureLevel(): Int {
        return 1717682323
    }

    @Provides
    @Singleton
    fun createBaseUrlHelper(sharedPrefs: AppPreferences, flavorConstants: AppConfigProvider): BaseUrlHelper =
        BaseUrlHelperImpl(sharedPrefs, flavorConstants)

    @Provides
    @Singleton
    fun createWebRequest(
        application: Application,
        dpConfigModel: DpConfigModel,
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor,
        componentProvider: AppComponentProvider2,
        baseUrlHelper: BaseUrlHelper,
        @DefaultEndpoint endpoint: String
    ): WebRequest {
        return WebRequestImpl(application, dpConfigModel, loggingInterceptor, userAgentInterceptor, componentProvider, baseUrlHelper, endpoint)
    }


    /**
     * Unscoped, so each injection builds a new PushTokenRegistrar; its second argument is whatever
     * flavorConstants.getFaqUrl() returns when it is built.
     */
    @Provides
    fun createSessionTokenRepository(webRequest: WebRequest,
                             flavorConstants: AppConfigProvider): SessionTokenRepository {
        return PushTokenRegistrar(
            webRequest, flavorConstants.getFaqUrl())
    }

    /**
     * Returns the same MutableStateFlow as a read-only StateFlow, so readers see every value
     * written through the mutable binding without being able to write themselves.
     */
    @Provides
    @Singleton
    fun provideAppLocale(mutableAppLocale: MutableStateFlow<Locale>): StateFlow<Locale> {
        return mutableAppLocale
    }

    /**
     * Unscoped; reads sp.assetCuePoints anew at each injection rather than caching it.
     */
    @Provides
    fun provideCuePoints(sp: AppPreferences): AssetCuePoints {
        return sp.assetCuePoints
    }

    @Provides
    @Singleton
    fun provideBroadcastIntentMap(): BroadcastIntentMap = BroadcastIntentMapImpl()

    @Provides
    @Singleton
    fun provideSessionManager(helper: AppPreferences, userDataProvider: UserDataProvider): UserSessionHelper {
        return UserSessionHelper(helper, userDataProvider)
    }

    @Provides
    fun createConfigModel(
        @VersionCode versionCode: Int
    ): DpConfigModel = DpConfigModel(
        appLaunchActivity = app.norvator.tv.norvator.login.LoginActivity::class.java,
        appVersionCode = versionCode,
        appVersionName = "11.3.1",
        appExpiredActivity = ForceUpdateActivity::class.java,
        notificationReceiver = NotificationReceiver::class.java,
        isTablet = false,
        devicePrefix = "mobid.",
        deviceCode = "A",
        androidVersion = Build.VERSION.RELEASE
    )

    /**
     * AnalyticsAgentHelper is built inline rather than injected, so only this DataProviderImpl
     * holds it; it is given the application context, the shared preferences, the FirebaseAnalytics
     * instance for that context, the injected scope and zenvotoHelper.
     */
    @Provides
    @Singleton
    fun createDataProvider(
        application: Application,
        flavorConstantsKt: AppConfigProvider,
        sharedPreferencesHelper: AppPreferences,
        scope: CoroutineScope,
        loggingInterceptor: Interceptor,
        requestsHelper: RequestsHelper,
        zenvotoHelper: ZenvotoHelper,
        provisionProvider: SessionProvisionProvider,
        settingsManager: SettingsRepository,
        login: app.di3.LoginRepositoryImpl
    ): DataProvider {


        return DataProviderImpl(
            application,
            sharedPreferencesHelper,
            flavorConstantsKt,
            AnalyticsAgentHelper(application.applicationContext, sharedPreferencesHelper, FirebaseAnalytics.getInstance(application.applicationContext), scope, zenvotoHelper),
            loggingInterceptor,
            requestsHelper,
            provisionProvider,
            settingsManager,
            login,
        )
    }

    @AppName
    @Provides
    fun getAppName(application: Application): String {
        return application.getString(DimenIds.appName)
    }

    @Provides
    @UnstableApi
    @Singleton
    fun createTrackLanguageSelector(appLocale: StateFlow<Locale>, sharedPrefs: AppPreferences): TrackLanguageSelector {
        return TrackLanguageSelector(appLocale, sharedPrefs)
    }

    /**
     * The constructor takes permissionManager second, unlike this method's order;
     * PermissionManager is unscoped, so this singleton keeps the instance created for it.
     */
    @Provides
    @Singleton
    fun createDeviceRepository(
        webRequest: WebRequest,
        sharedPrefs: AppPreferences,
        cacheCleaner: CacheRegistry,
        permissionManager: PermissionManager
    ): DeviceRepository {
        return DeviceRepositoryImpl(webRequest, permissionManager, sharedPrefs, cacheCleaner)
    }

    @DeviceModel
    @Provides
    fun getDeviceModel(): String {
        return "YOUR_ZENVOTO_APP_CODE"
    }

    @Provides
    @ServerPort
    fun getDefaultPort(): Int {
        return 7700
    }

    @Provides
    @RetryCount
    fun getRetryCount(): Int {
        return 6
    }

    @ForFeatureRenting
    @Provides
    fun isFeatureEnabled(flavorConstantsKt: AppConfigProvider): Boolean {
        return flavorConstantsKt.isFeatureRenting()
    }

    /**
     * The only unqualified plain String provider in this module; its value is read from
     * preferences at each injection.
     */
    @Provides
    fun getEpisodesCollectionName(sp: AppPreferences): String {
        return sp.episodesCollectionName
    }

    @Provides
    fun getLogOutEvent(sessionHandler: SessionHandler2): LogOutEvent {
        // SessionHandler is a singleton, so this returns the shared handler's logOutEvent.
        return sessionHandler.logOutEvent
    }

    /**
     * Returns the concrete app.di3.LoginRepositoryImpl, written fully qualified because
     * LoginRepositoryImpl on its own refers to the imported app.stopmarker class;
     * createDataProvider consumes this type directly.
     */
    @Provides
    @Singleton
    fun createLoginService(
        webRequest: WebRequest,
        flavorConstants: AppConfigProvider,
        sharedPrefs: AppPreferences,
        requestsHelper: RequestsHelper,
        isTablet: Boolean
    ): app.di3.LoginRepositoryImpl {
        return app.di3.LoginRepositoryImpl(webRequest, flavorConstants, sharedPrefs, requestsHelper, isTablet)
    }

    /**
     * Binds the interface to an injected MemberRepositoryImpl; with no scope here, whether
     * instances are shared depends on how MemberRepositoryImpl itself is bound.
     */
    @Provides
    fun provideMemberRepository(dataAccess: MemberRepositoryImpl): MemberRepository {
        return dataAccess
    }

    /**
     * Builds the app.stopmarker LoginRepository that SessionHandler receives as paringTransaction,
     * distinct from the app.di3 repository above.
     */
    @Provides
    @Singleton
    fun createPairingService(
        webRequest: WebRequest,
        requestsHelper: RequestsHelper,
        deviceInfoProvider: DeviceInfoProvider,
        flavorConstants: AppConfigProvider,
        sharedPrefs: AppPreferences
    ): LoginRepository {
        return LoginRepositoryImpl(webRequest, requestsHelper, deviceInfoProvider, flavorConstants, sharedPrefs)
    }

    /**
     * The constructor takes webRequest first, the reverse of this method's parameter order.
     */
    @Provides
    @Singleton
    fun createConsentRepository(
        sp: AppPreferences, webRequest: WebRequest
    ): ConsentRepository {
        return ConsentRepositoryImpl(webRequest, sp)
    }

    /**
     * Passes the NotificationReceiver class from the config model as the receiver component.
     */
    @Provides
    fun createPermissionManager(
        application: Application,
        sharedPrefs: AppPreferences,
        dpConfigModel: DpConfigModel
    ): PermissionManager = PermissionManagerImpl(application.applicationContext, sharedPrefs, dpConfigModel.notificationReceiver)

    /**
     * Delegates to the resolver on the AppModule in app.player.di; as a singleton the result is
     * fixed for the component's lifetime.
     */
    @DefaultEndpoint
    @Provides
    @Singleton
    fun getDefaultEndpoint(sharedPrefs: AppPreferences, flavorConstants: AppConfigProvider): String =
        app.player.di.AppModule.resolveOverrideOrDefault(flavorConstants, sharedPrefs)

    /**
     * Takes the repository from the singleton DataProvider; the scope caches whatever the first
     * call returns.
     */
    @Provides
    @Singleton
    fun getProvisioningData(dpi: DataProvider): ProvisionRepository {
        return dpi.getProvisionRepository()
    }

    /**
     * Unscoped, nullable, read from preferences at each injection.
     */
    @Provides
    fun getPinnedTab(sp: AppPreferences): String? {
        return sp.getPinnedTab()
    }

    @Provides
    fun getEnvironment(sp: AppPreferences): String? {
        return sp.getEnvironment()
    }

    /**
     * Each `!!` throws a NullPointerException at creation if Dagger passes null; devicePrefix and
     * deviceCode come from the config model, e.g. "mobid." and "A".
     */
    @Provides
    @Singleton
    fun createRequestsHelper(
        sharedPrefs: AppPreferences?,
        flavorConstants: AppConfigProvider?,
        application: Application?,
        configModel: DpConfigModel,
    ): RequestsHelper {
        return RequestsHelperImpl(
            sharedPrefs!!, flavorConstants!!, application!!,
            devicePrefix = configModel.devicePrefix,
            deviceCode = configModel.deviceCode)
    }


    /**
     * Unscoped, so each injection gets a new SettingsRepository; the singleton DataProvider keeps
     * the one it received.
     */
    @Provides
    fun createSettingsManager(sharedPrefs: AppPreferences, webRequest: WebRequest, gson: Gson): SettingsRepository {
        return SettingsRepository(sharedPrefs, webRequest, gson)
    }

}
