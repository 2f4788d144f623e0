package app.di;

import android.app.Application;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideFlagFactory implements Provider {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public ProvideFlagFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ProvideFlagFactory create(AppModule module, Provider<Application> applicationProvider) {
        return new ProvideFlagFactory(module, applicationProvider);
    }

    /**
     * Returns the module's raw boolean without Preconditions.checkNotNullFromProvides, unlike the other factories here. get()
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
