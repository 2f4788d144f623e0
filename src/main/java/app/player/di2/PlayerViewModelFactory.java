/*
 * Builds PlayerViewModel instances for dependency injection. The factory holds 24 providers, one
 * per view model constructor argument. Each get call asks every provider for a value and passes
 * the results in order to newInstance, which calls the PlayerViewModel constructor. The
 * constructor and create only store the providers, so no dependency is resolved until get runs,
 * and newInstance can also be called directly with ready-made values. The same argument order runs
 * through the constructor, create, newInstance and get, and all four must change together.
 */
package app.player.di2;

import android.net.ConnectivityManager;

import app.bookmark.BookmarkManager;
import app.di.core.AssetDataCollector;
import app.di.core.CurrentAssetFlow;
import app.di.core.DelegatingBooleanFlow;
import app.di.module.AppPreferences;
import app.di.translation.AssetLabelsMapper;
import app.di3.PermissionManager;
import app.login.di.ProvisionRepository;
import app.network2.NetworkMonitor;
import app.vallenor.NorvaRenChecker;
import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.model.player.MediaParametersFactory;
import app.stopmarker.DeviceRepository;
import app.ui.navbar.AppStateEvents;
import cast2.CastViewRepository;
import common.ApiVariants;
import favourites.FavouritesRepository;
import features.AppConfigProvider;
import fingerprint.FingerprintController;
import heartbeat.HeartbeatTokenUseCase;
import java.util.Locale;
import auth.LogOutUseCase;
import app.player.api.PlayerTransaction;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import javax.inject.Provider;

/**
 * Implements javax.inject.Provider, so an injector can call get whenever it needs a view model;
 * each call builds a new instance rather than returning a stored one.
 */
public final class PlayerViewModelFactory implements Provider<PlayerViewModel> {
    /**
     * One final provider per view model dependency, listed in constructor-argument order and
     * assigned once in the constructor; nothing here caches what the providers return.
     */
    private final Provider<PlayerTransaction> playerTransactionProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final Provider<BookmarkManager> bookmarkManagerProvider;
    private final Provider<AssetDataCollector> assetDataCollectorProvider;
    private final Provider<NorvaRenChecker> norvaRenCheckerProvider;
    /**
     * Several names here differ from their types, such as devicesListTransactionProvider supplying
     * a DeviceRepository or flavorConstantsProvider supplying an AppConfigProvider. The declared
     * type decides what the provider must return, and each name matches its newInstance parameter.
     */
    private final Provider<DeviceRepository> devicesListTransactionProvider;
    private final Provider<LogOutUseCase> logOutUseCaseProvider;
    private final Provider<FingerprintController> fingerprintControllerProvider;
    private final Provider<AppConfigProvider> flavorConstantsProvider;
    private final Provider<FavouritesRepository> favouritesManagerProvider;
    private final Provider<PermissionManager> permissionManagerProvider;
    /**
     * The constructor fills this from the parameter mediaUrlStateFlowProvider, and get hands the
     * resulting MutableStateFlow to the view model unchanged, so the view model receives the
     * writable flow type.
     */
    private final Provider<MutableStateFlow<AssetMediaUrl>> _mediaUrlStateFlowProvider;
    private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;
    private final Provider<AssetLabelsMapper> assetLabelsMapperProvider;
    private final Provider<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider;
    private final Provider<ApiVariants> debugViewAdapterProvider;
    private final Provider<NetworkMonitor> networkReceiverProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;
    /**
     * pipCloseEventProvider supplies a CurrentAssetFlow, which get passes through untouched in the
     * nineteenth argument position.
     */
    private final Provider<CurrentAssetFlow> pipCloseEventProvider;
    /**
     * preferredLocaleProvider supplies StateFlow<Locale>, not a bare Locale.
     */
    private final Provider<StateFlow<Locale>> preferredLocaleProvider;
    private final Provider<CastViewRepository> castDevicesRepositoryProvider;
    /**
     * Filled from the constructor parameter appStateEventProvider; it and the media URL flow field
     * are the only two fields with a leading underscore.
     */
    private final Provider<AppStateEvents> _appStateEventProvider;
    private final Provider<DelegatingBooleanFlow> isProcessResumedProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    /**
     * Stores each provider without null checks or calls. A null provider shows up only as a
     * NullPointerException when get reaches it, not here.
     */
    public PlayerViewModelFactory(Provider<PlayerTransaction> playerTransactionProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider, Provider<AssetDataCollector> assetDataCollectorProvider, Provider<NorvaRenChecker> norvaRenCheckerProvider, Provider<DeviceRepository> devicesListTransactionProvider, Provider<LogOutUseCase> logOutUseCaseProvider, Provider<FingerprintController> fingerprintControllerProvider, Provider<AppConfigProvider> flavorConstantsProvider, Provider<FavouritesRepository> favouritesManagerProvider, Provider<PermissionManager> permissionManagerProvider, Provider<MutableStateFlow<AssetMediaUrl>> mediaUrlStateFlowProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<AssetLabelsMapper> assetLabelsMapperProvider, Provider<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider, Provider<ApiVariants> debugViewAdapterProvider, Provider<NetworkMonitor> networkReceiverProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<CurrentAssetFlow> pipCloseEventProvider, Provider<StateFlow<Locale>> preferredLocaleProvider, Provider<CastViewRepository> castDevicesRepositoryProvider, Provider<AppStateEvents> appStateEventProvider, Provider<DelegatingBooleanFlow> isProcessResumedProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.playerTransactionProvider = playerTransactionProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
        this.assetDataCollectorProvider = assetDataCollectorProvider;
        this.norvaRenCheckerProvider = norvaRenCheckerProvider;
        this.devicesListTransactionProvider = devicesListTransactionProvider;
        this.logOutUseCaseProvider = logOutUseCaseProvider;
        this.fingerprintControllerProvider = fingerprintControllerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.favouritesManagerProvider = favouritesManagerProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this._mediaUrlStateFlowProvider = mediaUrlStateFlowProvider;
        this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
        this.assetLabelsMapperProvider = assetLabelsMapperProvider;
        this.heartbeatTokenUseCaseProvider = heartbeatTokenUseCaseProvider;
        this.debugViewAdapterProvider = debugViewAdapterProvider;
        this.networkReceiverProvider = networkReceiverProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.pipCloseEventProvider = pipCloseEventProvider;
        this.preferredLocaleProvider = preferredLocaleProvider;
        this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
        this._appStateEventProvider = appStateEventProvider;
        this.isProcessResumedProvider = isProcessResumedProvider;
        // The last assignment completes the set; every field is required, since get reads each
        // one.
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Static equivalent of the constructor: it takes the same 24 providers in the same order and
     * returns a new factory on each call.
     */
    public static PlayerViewModelFactory create(Provider<PlayerTransaction> playerTransactionProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<BookmarkManager> bookmarkManagerProvider, Provider<AssetDataCollector> assetDataCollectorProvider, Provider<NorvaRenChecker> norvaRenCheckerProvider, Provider<DeviceRepository> devicesListTransactionProvider, Provider<LogOutUseCase> logOutUseCaseProvider, Provider<FingerprintController> fingerprintControllerProvider, Provider<AppConfigProvider> flavorConstantsProvider, Provider<FavouritesRepository> favouritesManagerProvider, Provider<PermissionManager> permissionManagerProvider, Provider<MutableStateFlow<AssetMediaUrl>> mediaUrlStateFlowProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<AssetLabelsMapper> assetLabelsMapperProvider, Provider<HeartbeatTokenUseCase> heartbeatTokenUseCaseProvider, Provider<ApiVariants> debugViewAdapterProvider, Provider<NetworkMonitor> networkReceiverProvider, Provider<ProvisionRepository> provisionRepositoryProvider, Provider<CurrentAssetFlow> pipCloseEventProvider, Provider<StateFlow<Locale>> preferredLocaleProvider, Provider<CastViewRepository> castDevicesRepositoryProvider, Provider<AppStateEvents> appStateEventProvider, Provider<DelegatingBooleanFlow> isProcessResumedProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new PlayerViewModelFactory(playerTransactionProvider, connectivityManagerProvider, bookmarkManagerProvider, assetDataCollectorProvider, norvaRenCheckerProvider, devicesListTransactionProvider, logOutUseCaseProvider, fingerprintControllerProvider, flavorConstantsProvider, favouritesManagerProvider, permissionManagerProvider, mediaUrlStateFlowProvider, mediaParametersFactoryProvider, assetLabelsMapperProvider, heartbeatTokenUseCaseProvider, debugViewAdapterProvider, networkReceiverProvider, provisionRepositoryProvider, pipCloseEventProvider, preferredLocaleProvider, castDevicesRepositoryProvider, appStateEventProvider, isProcessResumedProvider, sharedPrefsProvider);
    }

    /**
     * Builds a view model straight from resolved values, with no providers involved. Each argument
     * goes to the PlayerViewModel constructor in the same position, including the
     * StateFlow<Locale> itself, so no Locale is read from it here.
     */
    public static PlayerViewModel newInstance(PlayerTransaction playerTransaction, ConnectivityManager connectivityManager, BookmarkManager bookmarkManager, AssetDataCollector assetDataCollector, NorvaRenChecker norvaRenChecker, DeviceRepository devicesListTransaction, LogOutUseCase logOutUseCase, FingerprintController fingerprintController, AppConfigProvider flavorConstants, FavouritesRepository favouritesManager, PermissionManager permissionManager, MutableStateFlow<AssetMediaUrl> mediaUrlStateFlow, MediaParametersFactory mediaParametersFactory, AssetLabelsMapper assetLabelsMapper, HeartbeatTokenUseCase heartbeatTokenUseCase, ApiVariants debugViewAdapter, NetworkMonitor networkReceiver, ProvisionRepository provisionRepository, CurrentAssetFlow pipCloseEvent, StateFlow<Locale> preferredLocale, CastViewRepository castDevicesRepository, AppStateEvents appStateEvent, DelegatingBooleanFlow isProcessResumed, AppPreferences sharedPrefs) {
        return new PlayerViewModel(playerTransaction, connectivityManager, bookmarkManager, assetDataCollector, norvaRenChecker, devicesListTransaction, logOutUseCase, fingerprintController, flavorConstants, favouritesManager, permissionManager, mediaUrlStateFlow, mediaParametersFactory, assetLabelsMapper, heartbeatTokenUseCase, debugViewAdapter, networkReceiver, provisionRepository, pipCloseEvent, preferredLocale, castDevicesRepository, appStateEvent, isProcessResumed, sharedPrefs);
    }

    /**
     * Each call resolves all 24 providers once each, left to right as Java evaluates arguments,
     * and returns a new PlayerViewModel. If one provider throws, the later ones are never asked
     * and no view model is built. Whether two view models share a dependency depends on what each
     * provider returns.
     */
    @Override
    public PlayerViewModel get() {
        // Arguments are matched by position, not by name. Reordering this list without newInstance
        // would hand a dependency to the wrong parameter, and the compiler catches that only when
        // the two types are incompatible.
        return newInstance(playerTransactionProvider.get(), connectivityManagerProvider.get(), bookmarkManagerProvider.get(), assetDataCollectorProvider.get(), norvaRenCheckerProvider.get(), devicesListTransactionProvider.get(), logOutUseCaseProvider.get(), fingerprintControllerProvider.get(), flavorConstantsProvider.get(), favouritesManagerProvider.get(), permissionManagerProvider.get(), _mediaUrlStateFlowProvider.get(), mediaParametersFactoryProvider.get(), assetLabelsMapperProvider.get(), heartbeatTokenUseCaseProvider.get(), debugViewAdapterProvider.get(), networkReceiverProvider.get(), provisionRepositoryProvider.get(), pipCloseEventProvider.get(), preferredLocaleProvider.get(), castDevicesRepositoryProvider.get(), _appStateEventProvider.get(), isProcessResumedProvider.get(), sharedPrefsProvider.get());
    }
}
