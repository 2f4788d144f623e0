package app.di3;

import javax.inject.Provider;

/**
 * Holds only the module; nothing is looked up until get() runs.
 */
public final class ScreenWidthFactory implements Provider {
    private final AppModule module;

    public ScreenWidthFactory(AppModule module) {
        this.module = module;
    }

    public static ScreenWidthFactory create(AppModule module) {
        return new ScreenWidthFactory(module);
    }

    /**
     * Backed by AppModule.getDefaultPort. Nothing is cached here, so every get() asks the module
     * again.
     */
    public static int provideScreenWidth(AppModule module) {
        return module.getDefaultPort();
    }

    @Override
    public Integer get() {
        return provideScreenWidth(module);
    }
}
