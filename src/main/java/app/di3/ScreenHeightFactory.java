package app.di3;

import le.a_2;

public final class ScreenHeightFactory implements a_2 {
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
