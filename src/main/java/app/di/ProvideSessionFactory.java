package app.di;

import app.di.core.DelegatingBooleanFlow;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies module.provideForegroundFlow(), passed through Preconditions.checkNotNullFromProvides. get() asks the module again on
 * every call.
 */
public final class ProvideSessionFactory implements Provider {
    private final AppModule module;

    public ProvideSessionFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideSessionFactory create(AppModule module) {
        return new ProvideSessionFactory(module);
    }

    public static DelegatingBooleanFlow provideSession(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideForegroundFlow());
    }

    @Override
    public DelegatingBooleanFlow get() {
        return provideSession(module);
    }
}
