package app.di;

import app.di.core.DelegatingBooleanFlow;

/**
 * Supplies module.provideForegroundFlow(), passed through dd.e_2.e. get() asks the module again on
 * every call.
 */
public final class ProvideSessionFactory implements le.a_2 {
    private final AppModule module;

    public ProvideSessionFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideSessionFactory create(AppModule module) {
        return new ProvideSessionFactory(module);
    }

    public static DelegatingBooleanFlow provideSession(AppModule module) {
        return dd.e_2.e(module.provideForegroundFlow());
    }

    @Override
    public DelegatingBooleanFlow get() {
        return provideSession(module);
    }
}
