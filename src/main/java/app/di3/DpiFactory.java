package app.di3;

import app.login.di.ProvisionRepository;

import dd.e_2;

import le.a_2;

public final class DpiFactory implements a_2 {
    private final AppModule module;

    private final a_2<AppComponent> dpiProvider;

    public DpiFactory(AppModule module, a_2<AppComponent> dpiProvider) {
        this.module = module;
        this.dpiProvider = dpiProvider;
    }

    public static DpiFactory create(AppModule module, a_2<AppComponent> dpiProvider) {
        return new DpiFactory(module, dpiProvider);
    }

    /**
     * Takes the AppComponent itself as input. The ProvisionRepository is obtained from it through
     * the module and passed through e_2.e.
     */
    public static ProvisionRepository provideDpi(AppModule module, AppComponent dpi) {
        return e_2.e(module.getProvisioningData(dpi));
    }

    @Override
    public ProvisionRepository get() {
        return provideDpi(module, dpiProvider.get());
    }
}
