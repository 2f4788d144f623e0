/*
 * Exposes the module's DelegatingBooleanFlow for injection; the static method gives it without a
 * factory instance, and get() delegates to it so both paths share the null check.
 */
package app.di;

import app.di.core.DelegatingBooleanFlow;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies module.provideForegroundFlow(), passed through Preconditions.checkNotNullFromProvides. get() asks the module again on
 * every call.
 */
public final class ProvideForegroundFlowFactory implements Provider {
    /**
     * Stored unchecked; a null module fails only when get() first calls it.
     */
    private final AppModule module;

    public ProvideForegroundFlowFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideForegroundFlowFactory create(AppModule module) {
        return new ProvideForegroundFlowFactory(module);
    }

    public static DelegatingBooleanFlow provideForegroundFlow(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideForegroundFlow());
    }

    @Override
    public DelegatingBooleanFlow get() {
        return provideForegroundFlow(module);
    }
}
