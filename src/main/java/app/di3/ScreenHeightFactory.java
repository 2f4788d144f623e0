package app.di3;

import javax.inject.Provider;

public final class ScreenHeightFactory implements Provider {
    private final AppModule module;

    public ScreenHeightFactory(AppModule module) {
        this.module = module;
    }

    public static ScreenHeightFactory create(AppModule module) {
        return new ScreenHeightFactory(module);
    }

    /**
     * Backed by AppModule.getRetryCount. Nothing is cached here, so every get() asks the module
     * again.
     */
    public static int provideScreenHeight(AppModule module) {
        return module.getRetryCount();
    }

    @Override
    public Integer get() {
        return provideScreenHeight(module);
    }
}
