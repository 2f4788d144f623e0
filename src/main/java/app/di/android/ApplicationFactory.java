package app.di.android;

import android.app.Application;

import javax.inject.Provider;

public final class ApplicationFactory implements Provider<PlayerPool> {
    private final Provider<Application> applicationProvider;

    public ApplicationFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static ApplicationFactory create(Provider<Application> applicationProvider) {
        return new ApplicationFactory(applicationProvider);
    }

    public static PlayerPool newInstance(Application application) {
        return new PlayerPool(application);
    }

    /**
     * Each call builds a new PlayerPool from the Application the provider returns. Nothing is
     * cached here.
     */
    @Override
    public PlayerPool get() {
        return newInstance(applicationProvider.get());
    }
}
