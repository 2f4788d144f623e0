package app.di3;

import dd.e_2;

import le.a_2;

public final class DeviceIdFactory2 implements a_2 {
    private final AppModule module;

    public DeviceIdFactory2(AppModule module) {
        this.module = module;
    }

    public static DeviceIdFactory2 create(AppModule module) {
        return new DeviceIdFactory2(module);
    }

    /**
     * Value comes from AppModule.getDefaultEndpoint, passed through e_2.e. There are no provider
     * inputs, so only the module is needed.
     */
    public static String provideDeviceId(AppModule module) {
        return e_2.e(module.getDefaultEndpoint());
    }

    @Override
    public String get() {
        return provideDeviceId(module);
    }
}
