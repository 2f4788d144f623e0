package app.di;

import android.app.Application;

public final class ProvideFlagFactory implements le.a_2 {
    private final AppModule module;
    private final le.a_2<Application> applicationProvider;

    public ProvideFlagFactory(AppModule module, le.a_2<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ProvideFlagFactory create(AppModule module, le.a_2<Application> applicationProvider) {
        return new ProvideFlagFactory(module, applicationProvider);
    }

    /**
     * Returns the module's raw boolean without dd.e_2.e, unlike the other factories here. get()
     * boxes it into a Boolean.
     */
    public static boolean provideFlag(AppModule module, Application application) {
        return module.isPlatformSupported(application);
    }

    /**
     * applicationProvider is resolved on every call, so a null provider fails only here.
     */
    @Override
    public Boolean get() {
        return provideFlag(module, applicationProvider.get());
    }
}
