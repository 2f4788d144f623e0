package app.di3;

import features.AppConfigProvider;

import le.a_2;

public final class IsFlavorEnabledFactory implements a_2 {
    private final AppModule module;

    private final a_2<AppConfigProvider> flavorConstantsProvider;

    public IsFlavorEnabledFactory(AppModule module, a_2<AppConfigProvider> flavorConstantsProvider) {
        this.module = module;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static IsFlavorEnabledFactory create(AppModule module, a_2<AppConfigProvider> flavorConstantsProvider) {
        return new IsFlavorEnabledFactory(module, flavorConstantsProvider);
    }

    public static boolean provideIsFlavorEnabled(AppModule module, AppConfigProvider flavorConstants) {
        return module.isFeatureEnabled(flavorConstants);
    }

    /**
     * The config provider is asked on every get() and never stored, so the result follows
     * whichever instance that provider hands out at the time.
     */
    @Override
    public Boolean get() {
        return provideIsFlavorEnabled(module, flavorConstantsProvider.get());
    }
}
