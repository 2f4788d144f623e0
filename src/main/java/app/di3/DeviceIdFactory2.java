package app.di3;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceIdFactory2 implements Provider {
    private final AppModule module;

    public DeviceIdFactory2(AppModule module) {
        this.module = module;
    }

    public static DeviceIdFactory2 create(AppModule module) {
        return new DeviceIdFactory2(module);
    }

    /**
     * Value comes from AppModule.getDefaultEndpoint, passed through Preconditions.checkNotNullFromProvides. There are no provider
     * inputs, so only the module is needed.
     */
    public static String provideDeviceId(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.getDefaultEndpoint());
    }

    @Override
    public String get() {
        return provideDeviceId(module);
    }
}
