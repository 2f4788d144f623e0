/*
 * Assembles a CastViewRepository from a coroutine scope, app preferences, the Cast context, a
 * media router and route selector, and three feature flags. The constructor or create stores the
 * providers, and get() resolves them. Callers that already hold plain values can use newInstance,
 * which does the construction. The flags are unboxed on the way, so they reach the repository as
 * primitives.
 */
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
public final class CastViewRepositoryFactory implements Provider<CastViewRepository> {
    /**
     * First of five object providers whose values pass through unchanged; only the three Boolean
     * providers below are converted.
     */
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<CastContext> castContextProvider;
    private final Provider<MediaRouter> routerProvider;
    private final Provider<MediaRouteSelector> mediaRouteSelectorProvider;
    /**
     * The three Boolean providers share one type, so only their position tells them apart. If
     * isCastingEnabledProvider to isPlayServicesAvailableProvider are swapped, the code still compiles and the flags mix silently.
     */
    private final Provider<Boolean> isCastingEnabledProvider;
    private final Provider<Boolean> isChromecastEnabledProvider;
    private final Provider<Boolean> isPlayServicesAvailableProvider;

    public CastViewRepositoryFactory(
            Provider<CoroutineScope> scopeProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<CastContext> castContextProvider,
            Provider<MediaRouter> routerProvider,
            Provider<MediaRouteSelector> mediaRouteSelectorProvider,
            Provider<Boolean> isCastingEnabledProvider,
            Provider<Boolean> isChromecastEnabledProvider,
            Provider<Boolean> isPlayServicesAvailableProvider) {
        // Stores each provider unchecked; none is called until get().
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.castContextProvider = castContextProvider;
        this.routerProvider = routerProvider;
        this.mediaRouteSelectorProvider = mediaRouteSelectorProvider;
        this.isCastingEnabledProvider = isCastingEnabledProvider;
        this.isChromecastEnabledProvider = isChromecastEnabledProvider;
        this.isPlayServicesAvailableProvider = isPlayServicesAvailableProvider;
    }

    /**
     * Static twin of the constructor with the same parameter order; it adds no checks.
     */
    public static CastViewRepositoryFactory create(
            Provider<CoroutineScope> scopeProvider,
            Provider<AppPreferences> sharedPrefsProvider,
            Provider<CastContext> castContextProvider,
            Provider<MediaRouter> routerProvider,
            Provider<MediaRouteSelector> mediaRouteSelectorProvider,
            Provider<Boolean> isCastingEnabledProvider,
            Provider<Boolean> isChromecastEnabledProvider,
            Provider<Boolean> isPlayServicesAvailableProvider) {
        return new CastViewRepositoryFactory(
                scopeProvider,
                sharedPrefsProvider,
                castContextProvider,
                routerProvider,
                mediaRouteSelectorProvider,
                isCastingEnabledProvider,
                isChromecastEnabledProvider,
                isPlayServicesAvailableProvider
        );
    }

    /**
     * For callers holding resolved values. z, z2 and z3 go to CastViewRepository in that position,
     * where get() passes the casting, Chromecast and Play Services flags.
     */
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

    /**
     * Resolves all eight providers on each call, left to right in field order.
     */
    @Override
    public CastViewRepository get() {
        // booleanValue() unboxes each flag, so a provider returning null throws
        // NullPointerException here, before newInstance runs.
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
