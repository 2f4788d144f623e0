package app.player;

import androidx.lifecycle.LiveData;

import app.core.EpgController;
import app.di.core.DelegatingBooleanFlow;
import app.ui.navbar.AppStateEvents;

import cast2.CastState;

import le.a_2;

import ue.k0_2;

/**
 * Each get() returns a new ShortEpgWatcher, and all five dependencies are fetched at that call,
 * not when the factory is constructed.
 */
public final class PlayerViewModelFactory implements a_2<ShortEpgWatcher> {
    private final a_2<k0_2> scopeProvider;

    private final a_2<DelegatingBooleanFlow> isProcessResumedProvider;

    private final a_2<AppStateEvents> appStateEventProvider;

    private final a_2<EpgController> epgControllerProvider;

    private final a_2<LiveData<CastState>> castStateProvider;

    /**
     * The parameter order (epgController first) differs from the field order. get(), create and
     * newInstance all follow this order, so keep the three aligned when adding a dependency.
     */
    public PlayerViewModelFactory(a_2<EpgController> epgControllerProvider,
                                  a_2<k0_2> scopeProvider,
                                  a_2<DelegatingBooleanFlow> isProcessResumedProvider,
                                  a_2<AppStateEvents> appStateEventProvider,
                                  a_2<LiveData<CastState>> castStateProvider) {
        this.epgControllerProvider = epgControllerProvider;
        this.scopeProvider = scopeProvider;
        this.isProcessResumedProvider = isProcessResumedProvider;
        this.appStateEventProvider = appStateEventProvider;
        this.castStateProvider = castStateProvider;
    }

    @Override
    public ShortEpgWatcher get() {
        return newInstance(epgControllerProvider.get(), scopeProvider.get(), isProcessResumedProvider.get(), appStateEventProvider.get(), castStateProvider.get());
    }

    public static PlayerViewModelFactory create(a_2<EpgController> epgControllerProvider, a_2<k0_2> scopeProvider, a_2<DelegatingBooleanFlow> isProcessResumedProvider, a_2<AppStateEvents> appStateEventProvider, a_2<LiveData<CastState>> castStateProvider) {
        return new PlayerViewModelFactory(epgControllerProvider, scopeProvider, isProcessResumedProvider, appStateEventProvider, castStateProvider);
    }

    public static ShortEpgWatcher newInstance(EpgController epgController, k0_2 scope, DelegatingBooleanFlow isProcessResumed, AppStateEvents appStateEvents, LiveData<CastState> castState) {
        return new ShortEpgWatcher(epgController, scope, isProcessResumed, appStateEvents, castState);
    }
}
