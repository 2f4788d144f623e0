/*
 * Provides the read-only StateFlow for the asset media URL. get() takes the mutable flow from
 * flowProvider and passes it to AppModule.asReadOnlyFlow. Whether readers and writers share one
 * flow depends on how flowProvider is scoped.
 */
package app.player.di;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The same media URL flow, typed read-only through AppModule.asReadOnlyFlow.
 */
public final class AssetMediaUrlFlowFactory implements Provider<StateFlow<AssetMediaUrl>> {
    private final AppModule module;
    private final Provider<MutableStateFlow<AssetMediaUrl>> flowProvider;

    public AssetMediaUrlFlowFactory(AppModule module, Provider<MutableStateFlow<AssetMediaUrl>> flowProvider) {
        this.module = module;
        this.flowProvider = flowProvider;
    }

    public static AssetMediaUrlFlowFactory create(AppModule module, Provider<MutableStateFlow<AssetMediaUrl>> flowProvider) {
        return new AssetMediaUrlFlowFactory(module, flowProvider);
    }

    public static StateFlow<AssetMediaUrl> provideMediaUrl(AppModule module, MutableStateFlow<AssetMediaUrl> flow) {
        // checkNotNull throws NullPointerException if the module returns null, so this provider
        // never yields a null flow.
        return checkNotNull(module.asReadOnlyFlow(flow));
    }

    @Override
    public StateFlow<AssetMediaUrl> get() {
        return provideMediaUrl(module, flowProvider.get());
    }
}
