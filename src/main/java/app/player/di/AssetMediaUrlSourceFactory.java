/*
 * Provides the mutable StateFlow that carries the asset media URL. Every get() calls
 * AppModule.createMediaUrlFlow again, so any sharing of one flow between writers and readers
 * depends on how this provider is scoped or cached.
 */
package app.player.di;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import kotlinx.coroutines.flow.MutableStateFlow;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

/**
 * The mutable media URL flow from AppModule.createMediaUrlFlow; it holds null until a URL is set.
 */
public final class AssetMediaUrlSourceFactory implements Provider<MutableStateFlow<AssetMediaUrl>> {
    private final AppModule module;

    public AssetMediaUrlSourceFactory(AppModule module) {
        this.module = module;
    }

    public static AssetMediaUrlSourceFactory create(AppModule module) {
        return new AssetMediaUrlSourceFactory(module);
    }

    public static MutableStateFlow<AssetMediaUrl> provideMutableMediaUrl(AppModule module) {
        // A null from the module becomes a NullPointerException here instead of a null flow
        // reaching consumers.
        return checkNotNull(module.createMediaUrlFlow());
    }

    @Override
    public MutableStateFlow<AssetMediaUrl> get() {
        return provideMutableMediaUrl(module);
    }
}
