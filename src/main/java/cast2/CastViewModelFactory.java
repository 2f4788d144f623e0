package cast2;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;

import app.di.module.AppPreferences;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Every get() builds a new CastViewRepository, asking each provider for its value at that moment.
 */
public final class CastViewModelFactory implements Provider<CastViewRepository> {
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<CastContext> castContextProvider;
    private final Provider<MediaRouter> routerProvider;
    private final Provider<MediaRouteSelector> mediaRouteSelectorProvider;
    /**
     * The three Boolean providers share one type, so only their position tells them apart. If
     * provider6 to provider8 are swapped, the code still compiles and the flags mix silently.
     */
    private final Provider<Boolean> isCastingEnabledProvider;
    private final Provider<Boolean> isChromecastEnabledProvider;
    private final Provider<Boolean> isPlayServicesAvailableProvider;

    public CastViewModelFactory(
            Provider<CoroutineScope> provider,
            Provider<AppPreferences> provider2,
            Provider<CastContext> provider3,
            Provider<MediaRouter> provider4,
            Provider<MediaRouteSelector> provider5,
            Provider<Boolean> provider6,
            Provider<Boolean> provider7,
            Provider<Boolean> provider8) {
        this.scopeProvider = provider;
        this.sharedPrefsProvider = provider2;
        this.castContextProvider = provider3;
        this.routerProvider = provider4;
        this.mediaRouteSelectorProvider = provider5;
        this.isCastingEnabledProvider = provider6;
        this.isChromecastEnabledProvider = provider7;
        this.isPlayServicesAvailableProvider = provider8;
    }

    public static CastViewModelFactory create(
            Provider<CoroutineScope> provider,
            Provider<AppPreferences> provider2,
            Provider<CastContext> provider3,
            Provider<MediaRouter> provider4,
            Provider<MediaRouteSelector> provider5,
            Provider<Boolean> provider6,
            Provider<Boolean> provider7,
            Provider<Boolean> provider8) {
        return new CastViewModelFactory(
                provider,
                provider2,
                provider3,
                provider4,
                provider5,
                provider6,
                provider7,
                provider8
        );
    }

    public static CastViewRepository newInstance(
            CoroutineScope coroutineScope,
            AppPreferences appPreferences,
            CastContext castContext,
            MediaRouter mediaRouter,
            MediaRouteSelector mediaRouteSelector,
            boolean z, boolean z2,
            boolean z3) {
        return new CastViewRepository(
                coroutineScope,
                appPreferences,
                castContext,
                mediaRouter,
                mediaRouteSelector,
                z, z2, z3
        );
    }

    @Override
    public CastViewRepository get() {
        return newInstance(
                scopeProvider.get(),
                sharedPrefsProvider.get(),
                castContextProvider.get(),
                routerProvider.get(),
                mediaRouteSelectorProvider.get(),
                isCastingEnabledProvider.get().booleanValue(), isChromecastEnabledProvider.get().booleanValue(), isPlayServicesAvailableProvider.get().booleanValue()
        );
    }
}
