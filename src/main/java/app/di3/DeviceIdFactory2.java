package app.di3;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceIdFactory2 implements Provider {
    private final AppModule module;
    private final a_2<app.di.module.AppPreferences> sharedPrefsProvider;
    private final a_2<features.AppConfigProvider> flavorConstantsProvider;

    public DeviceIdFactory2(AppModule module, a_2<app.di.module.AppPreferences> sharedPrefsProvider,
            a_2<features.AppConfigProvider> flavorConstantsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static DeviceIdFactory2 create(AppModule module, a_2<app.di.module.AppPreferences> sharedPrefsProvider,
            a_2<features.AppConfigProvider> flavorConstantsProvider) {
        return new DeviceIdFactory2(module, sharedPrefsProvider, flavorConstantsProvider);
    }

    /**
     * Value comes from AppModule.getDefaultEndpoint, passed through e_2.e: the endpoint override
     * in the preferences, else the flavour's tvapi endpoint.
     */
    public static String provideDeviceId(AppModule module, app.di.module.AppPreferences sharedPrefs,
            features.AppConfigProvider flavorConstants) {
        return e_2.e(module.getDefaultEndpoint(sharedPrefs, flavorConstants));
        return Preconditions.checkNotNullFromProvides(module.getDefaultEndpoint());
    }

    @Override
    public String get() {
        return provideDeviceId(module, sharedPrefsProvider.get(), flavorConstantsProvider.get());
    }
}
