package app.di3;

import javax.inject.Provider;

/**
 * Holds only the module; nothing is looked up until get() runs.
 */
public final class ServerPortFactory implements Provider {
    private final AppModule module;

    public ServerPortFactory(AppModule module) {
        this.module = module;
    }

    public static ServerPortFactory create(AppModule module) {
        return new ServerPortFactory(module);
    }

    /**
     * Backed by AppModule.getDefaultPort. Nothing is cached here, so every get() asks the module
     * again.
     */
    public static int provideServerPort(AppModule module) {
        return module.getDefaultPort();
    }

    @Override
    public Integer get() {
        return provideServerPort(module);
    }
}
