/*
 * Provider that builds a ChromecastController from nine injected providers and resolves each of
 * them on every get(), so no controller is kept. create is a static shortcut for the constructor.
 * newChromecastController takes values that are already resolved and passes them to the controller
 * constructor in the same order, so code can build a controller without providers. The fields are
 * declared in a different order from the parameters; only the parameter order matters to callers.
 */
package app.cast.player;

import app.di.module.AppPreferences;

import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.Gson;

import kotlinx.coroutines.CoroutineScope;

import app.stopmarker.TvApiService;

import cast2.CastViewRepository;

import cast.CastController;

import app.cast.ui.StopMarkerFlowDelegate;

import javax.inject.Provider;

public final class ChromecastControllerFactory implements Provider<ChromecastController> {
    /**
     * Only providers are held; none is called until get(), so building the factory creates no
     * dependency.
     */
    private final Provider<StopMarkerFlowDelegate> castStopMarkerEventProvider;
    private final Provider<CastViewRepository> castDevicesRepositoryProvider;
    private final Provider<CastContext> castContextProvider;
    private final Provider<Integer> featureLevelProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<CastController> mirrorHandlerProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<TvApiService> tvApiTransactionProvider;

    /**
     * Parameters run from the mirror handler first to the stop-marker delegate last, and create
     * and get rely on this order. Every parameter has a distinct type, so a swap fails to compile.
     */
    public ChromecastControllerFactory(Provider<CastController> mirrorHandlerProvider, Provider<TvApiService> tvApiTransactionProvider, Provider<CastViewRepository> castDevicesRepositoryProvider, Provider<CastContext> castContextProvider, Provider<Integer> featureLevelProvider, Provider<Gson> gsonProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<StopMarkerFlowDelegate> castStopMarkerEventProvider) {
        // Plain assignments with no checks, so a null provider shows up only when get() calls it.
        this.mirrorHandlerProvider = mirrorHandlerProvider;
        this.tvApiTransactionProvider = tvApiTransactionProvider;
        this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
        this.castContextProvider = castContextProvider;
        this.featureLevelProvider = featureLevelProvider;
        this.gsonProvider = gsonProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.castStopMarkerEventProvider = castStopMarkerEventProvider;
    }

    /**
     * Providers are resolved left to right in argument order; an exception from one stops the
     * build before any later provider is called.
     */
    @Override // javax.inject.Provider
    public ChromecastController get() {
        // intValue() unboxes the feature level, so a null from that provider throws
        // NullPointerException before any controller exists. Each call builds a new
        // ChromecastController.
        return newChromecastController(this.mirrorHandlerProvider.get(), this.tvApiTransactionProvider.get(), this.castDevicesRepositoryProvider.get(), this.castContextProvider.get(), this.featureLevelProvider.get().intValue(), this.gsonProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.castStopMarkerEventProvider.get());
    }

    /**
     * Takes the same arguments in the same order as the constructor and passes them straight
     * through.
     */
    public static ChromecastControllerFactory create(Provider<CastController> mirrorHandlerProvider, Provider<TvApiService> tvApiTransactionProvider, Provider<CastViewRepository> castDevicesRepositoryProvider, Provider<CastContext> castContextProvider, Provider<Integer> featureLevelProvider, Provider<Gson> gsonProvider, Provider<CoroutineScope> scopeProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<StopMarkerFlowDelegate> castStopMarkerEventProvider) {
        return new ChromecastControllerFactory(mirrorHandlerProvider, tvApiTransactionProvider, castDevicesRepositoryProvider, castContextProvider, featureLevelProvider, gsonProvider, scopeProvider, sharedPrefsProvider, castStopMarkerEventProvider);
    }

    /**
     * i is the feature level as a plain int. The other arguments pass straight through in
     * constructor order.
     */
    public static ChromecastController newChromecastController(CastController castController, TvApiService tvApiService, CastViewRepository castViewRepository, CastContext castContext, int i, Gson gson, CoroutineScope coroutineScope, AppPreferences appPreferences, StopMarkerFlowDelegate stopMarkerFlowDelegate) {
        // The arguments follow this method's parameter order, so a reordered ChromecastController
        // constructor means changing this call in the same step.
        return new ChromecastController(castController, tvApiService, castViewRepository, castContext, i, gson, coroutineScope, appPreferences, stopMarkerFlowDelegate);
    }
}
