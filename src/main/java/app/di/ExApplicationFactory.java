/*
 * Supplies the app's ExApplication by letting AppModule.provideExApplication convert the
 * Application from its provider; get() fetches that Application and delegates to the static
 * method.
 */
package app.di;

import android.app.Application;

import app.norvator.tv.norvator.ExApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ExApplicationFactory implements Provider {
    private final AppModule module;
    /**
     * Asked once per get(); the module receives whatever Application it yields.
     */
    private final Provider<Application> applicationProvider;

    public ExApplicationFactory(AppModule appModule, Provider<Application> provider) {
        this.module = appModule;
        this.applicationProvider = provider;
    }

    public static ExApplicationFactory create(AppModule appModule, Provider<Application> provider) {
        return new ExApplicationFactory(appModule, provider);
    }

    /**
     * The module's result is passed to Preconditions.checkNotNullFromProvides, and that call's return value is what callers
     * receive.
     */
    public static ExApplication provideExApplication(AppModule appModule, Application application) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null, so
        // callers never get a null ExApplication.
        return Preconditions.checkNotNullFromProvides(appModule.provideExApplication(application));
    }

    @Override
    public ExApplication get() {
        return provideExApplication(this.module, this.applicationProvider.get());
    }
}
