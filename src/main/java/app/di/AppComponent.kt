/*
 * Declares the entry points of the application-wide dependency graph. Its read-only properties
 * hand out shared services for networking, session, playback, casting, downloads and translations.
 * Each inject method takes one activity, fragment, view, dialog, service or receiver and fills
 * that object's injected members. This covers objects the platform creates itself rather than the
 * graph. Such an object must pass itself to its matching method before it reads those members. Two
 * methods return subcomponents built from a module the caller supplies, and several properties
 * expose the same type under different names.
 */
package app.di

import android.app.Application
import android.net.ConnectivityManager

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.AnalyticsCollector

import app.account.ui.AccountFragment
import app.account.ui.AccountSettingsFragment
import app.account.ui.CredentialFormFragment
import player.ads.AdPlaybackTracker

import app.norvator.tv.norvator.cast.CastScopeHolder
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.network.NotificationReceiver
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.norvator.tv.norvator.player.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.player.suggestions.SuggestionsView
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView
import app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView
import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.tvapi.AnalyticsFragment
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView
import app.norvator.tv.norvator.tvapi.members.MemberAvatarFragment
import app.norvator.tv.norvator.tvapi.members.MemberEditFragment
import app.norvator.tv.norvator.tvapi.members.MemberListFragment
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import app.norvator.tv.norvator.webpage.WebPageActivity

import app.assets.AssetViewHolder
import app.di.core.AssetDataCollector
import app.player.api.PlayerTransaction
import app.di.factory.ShortAssetRepository
import app.http.AuthInterceptor
import ads2.AdBannerView
import activity.base.BaseActivity
import app.di.core.PurchaseReceiptValidator
import app.bookmark.BookmarkManager
import casting.CastComponent
import cast2.CastDeviceController
import cast2.CastDialogFactory
import com.google.android.gms.cast.framework.CastContext
import cast.CastController
import features.AppConfigProvider
import consent.ConsentFragment
import app.login2.DeviceInfoProvider
import app.stopmarker.DeviceRepository
import app.injection.DownloadSettingsFragment
import zenvoto.ZenvotoApi
import zenvoto.ZenvotoHelperImpl
import app.ui.EnvironmentInfoView
import app.core.EpgController
import bandwidth.TransferBandwidthMeter
import favourites.FavouritesRepository
import filter.FilterRepository
import filter.FilterSelectionProvider
import filter.FilterStateHolder
import app.ui.navbar.TvApiFilterView
import fingerprint.FingerprintController
import footer.FooterView
import guide.ui.GuideFragment
import header.HeaderView
import heartbeat.HeartbeatTokenUseCase
import app.di.translation.AssetLabelsMapper
import app.session.lang.LanguageSessionObserver
import login.AuthDialog
import login.AuthFragment
import loginflow.LoginComponent
import login2.LoginPresenterFactory
import auth.LogOutUseCase
import app.player3.MirrorPlayerProvider
import app.network2.NetworkMonitor
import app.bouquets.PackageOfferFragment
import downloads.DownloadManager2
import overlay.OverlayView
import app.session2.PackageSelectionFragment
import app.vallenor.NorvaRenChecker
import app.di3.PermissionManager
import pin.PinDialog
import pin.PinFragment
import app.ui.details.CastBottomSheet
import app.core.RecordingsController
import kotlinx.coroutines.CoroutineScope
import app.ui.collection.SearchFragment
import app.ui.navbar.SessionHandler
import app.ui.navbar.SessionHandler2
import app.stopmarker.LoginRepository
import app.stopmarker.StopMarkerRepository
import app.stopmarker.TvApiService
import payment.BasePaymentManager
import app.di3.SessionTokenRepository
import app.player.source.StopMarkerController
import subscription.SubscriptionFragment
import app.player.track.TrackSelectionManager
import translations.TranslationCache
import localization.TranslationStore
import app.di3.Translator
import app.di.injector.TvBaseActivity
import settings.SettingsRepository
import common.ApiVariants
import viewmodel.ViewModelFactory
import widgets.AssetWidgetView

import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.shorts.ShortsView

import app.core.BouquetController
import app.di.core.CurrentAssetFlow
import app.di.core.DelegatingBooleanFlow
import app.di.module.AppPreferences
import app.di3.AppData
import app.http.UserAgentInterceptor
import app.login.di.ProvisionRepository
import app.ui.navbar.AppStateEvents
import app.ui.navbar.LogOutEvent
import cast2.CastViewRepository
import player.ads.StatisticsController
import app.di.module.DpConfigModel
import app.login.di.SessionProvisionProvider
import network.BaseUrlHelper
import translations.NewTranslationsUseCase
import collection.CollectionView
import app.collection.NavAssetsView
import app.config.AboutFragment
import app.config.EnvironmentDialog
import app.region.RegionSelectorFragment
import app.language.picker.LanguageDialogFragment
import login.GenericActionsBottomSheetDialog
import details.DownloadBottomSheet

@UnstableApi
interface AppComponent {
    /**
     * Provision property: reading it returns whatever the graph binds to this type, and whether
     * each read gives a shared or a fresh object depends on that binding's scope, which this
     * interface does not fix.
     */
    val authInterceptor: AuthInterceptor

    /**
     * Member-injection method: it fills the activity's injected members and returns nothing, so
     * the activity passes itself and reads those members only afterwards.
     */
    fun injectScannerInformationActivity(activity: ScannerInformationActivity)

    val mediaParametersFactory: MediaParametersFactory

    fun injectSsoLoginActivity(activity: SSOLoginActivity)

    val deviceRepository: DeviceRepository

    val adPlaybackTracker: AdPlaybackTracker

    /**
     * The parameter is typed BaseActivity, so any BaseActivity can be passed here, not only
     * activities with a toolbar.
     */
    fun injectToolbarActivity(toolbarActivity: BaseActivity)

    fun injectTenSecSeekView(view: TenSecSeekView)

    fun injectAccountFragment(fragment: AccountFragment)

    val recordingsController: RecordingsController

    /**
     * sessionManager and sessionHandler have different types, SessionHandler2 and SessionHandler,
     * so choose by the type you need rather than by the property name.
     */
    val sessionManager: SessionHandler2

    fun injectTopComponentToolbar(view: TopComponentToolbar)

    fun injectSlotMachineGuideProgramsItemView(view: SlotMachineGuideProgramsItemView)

    /**
     * Work launched in this scope is not tied to the caller's lifecycle; it is cancelled only when
     * the scope itself is cancelled, so a screen that launches here must stop its own jobs.
     */
    val applicationScope: CoroutineScope

    fun injectSmsLoginCodeActivity(activity: SmsLoginCodeActivity)

    fun injectEnvironmentInfoView(view: EnvironmentInfoView)

    fun injectSmsLoginMsisdnActivity(activity: SmsLoginMsisdnActivity)

    fun injectAccountSettingsFragment(fragment: AccountSettingsFragment)

    /**
     * Returns a CastComponent built around the CastDialogFactory the caller passes, so the caller owns
     * that module's construction.
     */
    fun castComponent(module: CastDialogFactory): CastComponent

    /**
     * Same TransferBandwidthMeter type that DownloadModule.provideExoPlayer takes as the player's
     * bandwidth meter.
     */
    val bandwidthMeter: TransferBandwidthMeter

    fun injectTvBaseActivity(activity: TvBaseActivity)

    fun injectAnalyticsFragment(fragment: AnalyticsFragment)

    fun injectNoConnectionActivity(activity: NoConnectionActivity)

    val norvaRenChecker: NorvaRenChecker

    fun injectPhantomPlayerActivity(activity: PhantomPlayerActivity)

    /**
     * Same pattern as castComponent, with the LoginPresenterFactory supplied by the caller.
     */
    fun loginComponent(module: LoginPresenterFactory): LoginComponent

    /**
     * bookmarkManager is a BookmarkManager, while bookmarkRepository further down is a
     * StopMarkerRepository; they are separate types.
     */
    val bookmarkManager: BookmarkManager

    /**
     * favouritesRepository, favouritesStore and favouritesController all have type
     * FavouritesRepository; the interface does not say whether they give one instance, so code
     * sharing favourites state should read the same property everywhere.
     */
    val favouritesRepository: FavouritesRepository

    val stopMarkerController: StopMarkerController

    /**
     * appState and appStateEvents both have type AppStateEvents; the same rule as for the
     * favourites properties applies.
     */
    val appState: AppStateEvents

    fun injectAuthFragment(fragment: AuthFragment)

    val languageSessionObserver: LanguageSessionObserver

    val sessionRepository: SessionTokenRepository

    val fingerprintController: FingerprintController

    /**
     * Together with loadControl and analyticsCollector, this matches the parameters
     * DownloadModule.provideExoPlayer passes to ExoPlayer.Builder.
     */
    val renderersFactory: DefaultRenderersFactory

    fun injectDiscoveryRowView(view: DiscoveryRowView)

    fun injectAssetWidgetView(view: AssetWidgetView)

    fun injectForceUpdateActivity(activity: ForceUpdateActivity)

    val filterStateHolder: FilterStateHolder

    val filterRepository: FilterRepository

    /**
     * assetDataCollector and assetController both have type AssetDataCollector.
     */
    val assetDataCollector: AssetDataCollector

    fun injectWebPageActivity(activity: WebPageActivity)

    val networkMonitor: NetworkMonitor

    val appConfigProvider: AppConfigProvider

    /**
     * Typed ShortAssetRepository despite the general property name.
     */
    val assetRepository: ShortAssetRepository

    /** The TV API, for callers that look an asset up themselves (PlaybackLauncher). */
    fun assetApi(): TvApiService

    val favouritesStore: FavouritesRepository

    fun injectPlayerToolbarView(view: PlayerToolbarView)

    fun injectDownloadQualityView(view: DownloadQualityView)

    fun injectConsentFragment(fragment: ConsentFragment)

    val viewModelFactory: ViewModelFactory

    fun injectSubscriptionFragment(fragment: SubscriptionFragment)

    fun injectPackageOfferFragment(fragment: PackageOfferFragment)

    /**
     * The download service fills its members from this graph, which also exposes
     * offlineDownloadManager.
     */
    fun injectDownloadService(service: NorvatorDownloadService)

    fun injectPackageSelectionFragment(fragment: PackageSelectionFragment)

    val userSettings: SettingsRepository

    val cuePoints: AssetCuePoints

    val translator: Translator

    val billingService: BasePaymentManager

    fun injectShortsView(shortsView: ShortsView)

    val loadControl: LoadControl

    /**
     * Typed DownloadManager2, not the Media3 DownloadManager that
     * DownloadModule.provideDownloadManager builds.
     */
    val offlineDownloadManager: DownloadManager2

    val filterSelectionProvider: FilterSelectionProvider

    /**
     * DownloadModule's providers take an Application for the download folder, package info and the
     * download database.
     */
    val application: Application

    val sessionHandler: SessionHandler

    fun injectGuideFragment(fragment: GuideFragment)

    fun injectOfflinePlayerActivity(activity: OfflinePlayerActivity)

    fun injectHeaderView(view: HeaderView)

    fun injectAuthDialog(dialog: AuthDialog)

    val translationRepository: TranslationStore

    fun injectMessagingService(service: MyFirebaseMessagingService)

    val castDeviceController: CastDeviceController

    fun injectSearchFragment(fragment: SearchFragment)

    val deviceInfoProvider: DeviceInfoProvider

    /**
     * permissionManager and permissionChecker both have type PermissionManager.
     */
    val permissionManager: PermissionManager

    val heartbeatTokenUseCase: HeartbeatTokenUseCase

    fun injectCredentialFormFragment(fragment: CredentialFormFragment)

    val connectivityManager: ConnectivityManager

    fun injectMemberAvatarFragment(fragment: MemberAvatarFragment)

    val analyticsCollector: AnalyticsCollector

    fun injectMemberEditFragment(fragment: MemberEditFragment)

    fun injectSuggestionsView(view: SuggestionsView)

    /**
     * Typed CastContext, the Google Cast framework's entry object, despite the provider-style
     * name.
     */
    val castSessionProvider: CastContext

    fun injectMemberListFragment(fragment: MemberListFragment)

    val mirrorPlayerProvider: MirrorPlayerProvider

    val assetLabelsMapper: AssetLabelsMapper

    fun injectAudioTextTrackSelectionView(view: AudioTextTrackSelectionView)

    /**
     * Typed LoginRepository despite the service-style name.
     */
    val authService: LoginRepository

    fun injectSplashActivity(activity: SplashActivity)

    val logOutUseCase: LogOutUseCase

    /**
     * Typed PurchaseReceiptValidator despite the handler-style name.
     */
    val billingRequestHandler: PurchaseReceiptValidator

    val epgController: EpgController

    val bookmarkRepository: StopMarkerRepository

    /**
     * Takes a CastBottomSheet; the method name does not match the parameter type.
     */
    fun injectModalCastView(modalCastView: CastBottomSheet)

    fun injectDetailsAdapter(adapter: DetailsAdapter)

    fun injectDownloadSettingsFragment(fragment: DownloadSettingsFragment)

    val apiVariants: ApiVariants

    val favouritesController: FavouritesRepository

    fun injectFooterView(view: FooterView)

    fun injectPinDialog(dialog: PinDialog)

    val userDataProvider: UserDataProvider

    fun injectViewHolder(viewHolder: AssetViewHolder)

    val assetPlaybackRepository: PlayerTransaction

    val zenvotoApi: ZenvotoApi

    fun injectOverlayView(view: OverlayView)

    fun injectZenvotoHelper(zenvotoHelperImpl: ZenvotoHelperImpl)

    fun injectNotificationReceiver(broadcastReceiver: NotificationReceiver)

    val permissionChecker: PermissionManager

    fun injectAdBannerView(view: AdBannerView)

    val translationCache: TranslationCache

    fun injectBingeWatchingView(view: BingeWatchingView)

    fun injectPinFragment(fragment: PinFragment)

    val assetController: AssetDataCollector

    fun injectTvApiFilterView(view: TvApiFilterView)

    /**
     * Takes a CastScopeHolder, a different type from the CastController exposed by castController.
     */
    fun injectCastController(controller: CastScopeHolder)

    val trackSelectionManager: TrackSelectionManager

    /**
     * Takes a TrackNameFormatter; the method name does not match the parameter type.
     */
    fun injectExoProvider(provider: TrackNameFormatter)

    fun injectCastView(view: CastView)

    fun injectPlayerControlsView(view: PlayerControlsView)

    val castController: CastController

    /**
     * Read by the player component (DaggerPlayerComponent), which takes these from this component.
     */
    val appPreferences: AppPreferences

    val logOutEvent: LogOutEvent

    val bouquetController: BouquetController

    val playerStatisticsController: StatisticsController

    val appData: AppData

    val userAgentInterceptor: UserAgentInterceptor

    /**
     * Declared as a function, so Kotlin callers write getProvisionRepository(); to Java callers it
     * looks the same as the getter a property would produce.
     */
    fun getProvisionRepository(): ProvisionRepository

    val currentAssetFlow: CurrentAssetFlow

    val castViewRepository: CastViewRepository

    val appStateEvents: AppStateEvents

    val processResumedFlow: DelegatingBooleanFlow

    /**
     * Read by the debug settings (ConfigIdDialogHelper, DebugSettingsMenu).
     */
    fun configModel(): DpConfigModel

    /**
     * Function form like configModel(); each call returns whatever the graph binds, under the same
     * scope rule as the properties.
     */
    fun baseUrlHelper(): BaseUrlHelper

    fun sessionProvisionProvider(): SessionProvisionProvider

    fun newTranslationsUseCase(): NewTranslationsUseCase

    /**
     * Screens and views that inject themselves through this component as well.
     */
    fun injectCollectionView(view: CollectionView)

    fun injectNavAssetsView(view: NavAssetsView)

    fun injectAboutFragment(fragment: AboutFragment)

    fun injectEnvironmentDialog(dialog: EnvironmentDialog)

    fun injectRegionSelectorFragment(fragment: RegionSelectorFragment)

    fun injectLanguageDialogFragment(fragment: LanguageDialogFragment)

    fun injectGenericActionsBottomSheetDialog(dialog: GenericActionsBottomSheetDialog)

    fun injectDownloadBottomSheet(sheet: DownloadBottomSheet)
}
