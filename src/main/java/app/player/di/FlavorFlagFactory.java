/*
 * Supplies a Boolean flag computed by CoreModule.isFeatureEnabled from the AppConfigProvider that
 * get() resolves. TrackSelectorFactory takes a Provider<Boolean> of the same type.
 */
package app.player.di;

import features.AppConfigProvider;
import javax.inject.Provider;

public final class FlavorFlagFactory implements Provider<Boolean> {
    private final CoreModule module;
    private final Provider<AppConfigProvider> flavorConstantsProvider;

    public FlavorFlagFactory(CoreModule module, Provider<AppConfigProvider> flavorConstantsProvider) {
        this.module = module;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static FlavorFlagFactory newFlavorFlagFactory(CoreModule module, Provider<AppConfigProvider> flavorConstantsProvider) {
        return new FlavorFlagFactory(module, flavorConstantsProvider);
    }

    /**
     * Returns a primitive boolean, so no checkNotNull is needed. get() autoboxes the result into a
     * Boolean, which is therefore never null.
     */
    public static boolean provideFlavorFlag(CoreModule module, AppConfigProvider flavorConstants) {
        return module.isFeatureEnabled(flavorConstants);
    }

    @Override
    public Boolean get() {
        return provideFlavorFlag(module, flavorConstantsProvider.get());
    }
}
