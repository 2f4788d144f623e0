package app.di;

import android.app.Application;

import app.norvator.tv.norvator.ExApplication;

/**
 * Nothing is cached: every get() pulls an Application from the provider and repeats the module
 * call.
 */
public final class ApplicationFactory2 implements le.a_2 {
    private final AppModule module;
    private final le.a_2<Application> applicationProvider;

    public ApplicationFactory2(AppModule appModule, le.a_2<Application> provider) {
        this.module = appModule;
        this.applicationProvider = provider;
    }

    public static ApplicationFactory2 create(AppModule appModule, le.a_2<Application> provider) {
        return new ApplicationFactory2(appModule, provider);
    }

    /**
     * The module's result is passed to dd.e_2.e, and that call's return value is what callers
     * receive.
     */
    public static ExApplication provideExApplication(AppModule appModule, Application application) {
        return dd.e_2.e(appModule.provideExApplication(application));
    }

    @Override
    public ExApplication get() {
        return provideExApplication(this.module, this.applicationProvider.get());
    }
}
