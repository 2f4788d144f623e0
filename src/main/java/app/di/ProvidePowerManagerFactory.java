/*
 * Supplies a PowerManager. get() takes the Application from its provider and passes it to the
 * module's providePowerManager through the static providePowerManager, which null-checks the
 * result.
 */
package app.di;

import android.app.Application;
import android.os.PowerManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvidePowerManagerFactory implements Provider {
    private final AppModule module;
    /**
     * Resolved once per get() call and never in the constructor.
     */
    private final Provider<Application> applicationProvider;

    public ProvidePowerManagerFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ProvidePowerManagerFactory create(AppModule module, Provider<Application> applicationProvider) {
        return new ProvidePowerManagerFactory(module, applicationProvider);
    }

    @Override
    public PowerManager get() {
        // Nothing is cached, so repeated calls re-enter both the provider and the module. A null
        // module result throws NullPointerException.
        return providePowerManager(module, applicationProvider.get());
    }

    /**
     * Gets the PowerManager from module.providePowerManager(context), passed through Preconditions.checkNotNullFromProvides.
     * Here the context is the Application.
     */
    public static PowerManager providePowerManager(AppModule instance, Application context) {
        return Preconditions.checkNotNullFromProvides(instance.providePowerManager(context));
    }
}
