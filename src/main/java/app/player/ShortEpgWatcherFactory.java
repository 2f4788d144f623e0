/*
 * Builds ShortEpgWatcher instances for injection. The factory stores one provider per dependency.
 * get() resolves all of them and passes the values to newInstance, which can also be called
 * directly with values that are already resolved.
 */
package app.player;

import androidx.lifecycle.LiveData;

import app.core.EpgController;
import app.di.core.DelegatingBooleanFlow;
import app.ui.navbar.AppStateEvents;

import cast2.CastState;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Each get() returns a new ShortEpgWatcher, and all five dependencies are fetched at that call,
 * not when the factory is constructed.
 */
public final class ShortEpgWatcherFactory implements Provider<ShortEpgWatcher> {
    /**
     * Each provider field is assigned once in the constructor and is only read in get().
     */
    private final Provider<CoroutineScope> scopeProvider;

    private final Provider<DelegatingBooleanFlow> isProcessResumedProvider;

    private final Provider<AppStateEvents> appStateEventProvider;

    private final Provider<EpgController> epgControllerProvider;

    private final Provider<LiveData<CastState>> castStateProvider;

    /**
     * The parameter order (epgController first) differs from the field order. get(), create and
     * newInstance all follow this order, so keep the three aligned when adding a dependency.
     */
    public ShortEpgWatcherFactory(Provider<EpgController> epgControllerProvider,
                                  Provider<CoroutineScope> scopeProvider,
                                  Provider<DelegatingBooleanFlow> isProcessResumedProvider,
                                  Provider<AppStateEvents> appStateEventProvider,
                                  Provider<LiveData<CastState>> castStateProvider) {
        this.epgControllerProvider = epgControllerProvider;
        this.scopeProvider = scopeProvider;
        this.isProcessResumedProvider = isProcessResumedProvider;
        this.appStateEventProvider = appStateEventProvider;
        this.castStateProvider = castStateProvider;
    }

    @Override
    public ShortEpgWatcher get() {
        // The providers are resolved left to right in ShortEpgWatcher's constructor order. A
        // provider that returns a new object on every call gives this watcher its own copy. A
        // scoped provider shares one object between watchers.
        return newInstance(epgControllerProvider.get(), scopeProvider.get(), isProcessResumedProvider.get(), appStateEventProvider.get(), castStateProvider.get());
    }

    /**
     * create only wraps the constructor, so it stores the providers without resolving any of them.
     */
    public static ShortEpgWatcherFactory create(Provider<EpgController> epgControllerProvider, Provider<CoroutineScope> scopeProvider, Provider<DelegatingBooleanFlow> isProcessResumedProvider, Provider<AppStateEvents> appStateEventProvider, Provider<LiveData<CastState>> castStateProvider) {
        return new ShortEpgWatcherFactory(epgControllerProvider, scopeProvider, isProcessResumedProvider, appStateEventProvider, castStateProvider);
    }

    /**
     * newInstance takes resolved values and calls the Kotlin constructor directly. Nothing here
     * checks them for null, so a null reaching a non-null Kotlin parameter is rejected by Kotlin's
     * parameter check at the call.
     */
    public static ShortEpgWatcher newInstance(EpgController epgController, CoroutineScope scope, DelegatingBooleanFlow isProcessResumed, AppStateEvents appStateEvents, LiveData<CastState> castState) {
        return new ShortEpgWatcher(epgController, scope, isProcessResumed, appStateEvents, castState);
    }
}
