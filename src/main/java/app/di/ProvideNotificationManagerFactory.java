package app.di;

import android.app.Application;

import androidx.core.app.NotificationManagerCompat;

public final class ProvideNotificationManagerFactory implements le.a_2 {
    private final AppModule module;
    private final le.a_2<Application> applicationProvider;

    public ProvideNotificationManagerFactory(AppModule module, le.a_2<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ProvideNotificationManagerFactory create(AppModule module, le.a_2<Application> applicationProvider) {
        return new ProvideNotificationManagerFactory(module, applicationProvider);
    }

    /**
     * Wraps module.provideNotificationManager(application) with dd.e_2.e. The return type is
     * written fully qualified but is the same imported NotificationManagerCompat class.
     */
    public static androidx.core.app.NotificationManagerCompat provideNotificationManager(AppModule module, Application application) {
        return dd.e_2.e(module.provideNotificationManager(application));
    }

    /**
     * The Application is fetched from applicationProvider on every call.
     */
    @Override
    public NotificationManagerCompat get() {
        return provideNotificationManager(module, applicationProvider.get());
    }
}
