/*
 * Supplies a NotificationManagerCompat by handing the Application from its provider to the
 * module's provideNotificationManager and null-checking what comes back.
 */
package app.di;

import android.app.Application;

import androidx.core.app.NotificationManagerCompat;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideNotificationManagerFactory implements Provider {
    private final AppModule module;
    /**
     * The only dependency. It is resolved on each get(), not at construction.
     */
    private final Provider<Application> applicationProvider;

    public ProvideNotificationManagerFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Static creation entry, equivalent to calling the constructor.
     */
    public static ProvideNotificationManagerFactory create(AppModule module, Provider<Application> applicationProvider) {
        return new ProvideNotificationManagerFactory(module, applicationProvider);
    }

    /**
     * Wraps module.provideNotificationManager(application) with Preconditions.checkNotNullFromProvides. The return type is
     * written fully qualified but is the same imported NotificationManagerCompat class.
     */
    public static androidx.core.app.NotificationManagerCompat provideNotificationManager(AppModule module, Application application) {
        return Preconditions.checkNotNullFromProvides(module.provideNotificationManager(application));
    }

    @Override
    public NotificationManagerCompat get() {
        // No instance is stored, so each call goes through the provider and the module again. A
        // null from the module surfaces here as a NullPointerException.
        return provideNotificationManager(module, applicationProvider.get());
    }
}
