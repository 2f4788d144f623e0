/*
 * Creates a new PlayerPool, given the Application from its provider, on every get(); the factory
 * itself keeps no instance.
 */
package app.di.android;

import android.app.Application;

import javax.inject.Provider;

public final class PlayerPoolFactory implements Provider<PlayerPool> {
    private final Provider<Application> applicationProvider;

    public PlayerPoolFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static PlayerPoolFactory create(Provider<Application> applicationProvider) {
        return new PlayerPoolFactory(applicationProvider);
    }

    /**
     * Direct constructor call, usable without a provider when the Application is already at hand.
     */
    public static PlayerPool newInstance(Application application) {
        return new PlayerPool(application);
    }

    @Override
    public PlayerPool get() {
        return newInstance(applicationProvider.get());
    }
}
