/*
 * Provides a CastDeviceController for dependency injection from a CastViewRepository and a
 * MediaRouter, taken from two stored providers. The static create method builds the factory, and
 * newInstance builds a controller from values the caller already has.
 */
package cast2;

import androidx.mediarouter.media.MediaRouter;

import javax.inject.Provider;

public final class CastControllerFactory implements Provider<CastDeviceController> {
    private final Provider<CastViewRepository> repositoryProvider;
    private final Provider<MediaRouter> routerProvider;

    public CastControllerFactory(Provider<CastViewRepository> repositoryProvider,
                                 Provider<MediaRouter> routerProvider) {
        this.repositoryProvider = repositoryProvider;
        this.routerProvider = routerProvider;
    }

    public static CastControllerFactory create(Provider<CastViewRepository> repositoryProvider,
                                               Provider<MediaRouter> routerProvider) {
        return new CastControllerFactory(repositoryProvider, routerProvider);
    }

    public static CastDeviceController newInstance(
            CastViewRepository castViewRepository,
            MediaRouter mediaRouter
    ) {
        return new CastDeviceController(castViewRepository, mediaRouter);
    }

    @Override
    public CastDeviceController get() {
        // Both providers are asked again on every call, and a new controller is built each time,
        // so nothing is cached here.
        return newInstance(repositoryProvider.get(), routerProvider.get());
    }
}
