package app.di3;

import javax.inject.Provider;

public final class RetryCountFactory implements Provider {
    private final AppModule module;

    public RetryCountFactory(AppModule module) {
        this.module = module;
    }

    public static RetryCountFactory create(AppModule module) {
        return new RetryCountFactory(module);
    }

    /**
     * Backed by AppModule.getRetryCount. Nothing is cached here, so every get() asks the module
     * again.
     */
    public static int provideRetryCount(AppModule module) {
        return module.getRetryCount();
    }

    @Override
    public Integer get() {
        return provideRetryCount(module);
    }
}
