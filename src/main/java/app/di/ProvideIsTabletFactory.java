/*
 * Answers whether the device counts as a tablet by passing the Application from its provider to
 * AppModule.isTablet. No value is stored, so each get() asks the module again.
 */
package app.di;

import android.app.Application;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideIsTabletFactory implements Provider {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public ProvideIsTabletFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Static equivalent of the constructor.
     */
    public static ProvideIsTabletFactory create(AppModule module, Provider<Application> applicationProvider) {
        return new ProvideIsTabletFactory(module, applicationProvider);
    }

    /**
     * Returns the module's raw boolean without Preconditions.checkNotNullFromProvides, unlike the other factories here. get()
     * boxes it into a Boolean.
     */
    public static boolean provideIsTablet(AppModule module, Application application) {
        return module.isTablet(application);
    }

    @Override
    public Boolean get() {
        // Autoboxing turns the primitive into a Boolean, so this never returns null.
        return provideIsTablet(module, applicationProvider.get());
    }
}
