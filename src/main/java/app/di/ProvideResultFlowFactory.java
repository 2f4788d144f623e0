/*
 * Supplies a MutableSharedFlow of BasePaymentManager.ContentEvent from the module's
 * provideEventFlow and needs nothing but the AppModule.
 */
package app.di;

import payment.BasePaymentManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class ProvideResultFlowFactory implements Provider {
    /**
     * The only state. The factory adds no caching or dependencies of its own.
     */
    private final AppModule module;

    public ProvideResultFlowFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideResultFlowFactory create(AppModule module) {
        return new ProvideResultFlowFactory(module);
    }

    /**
     * Returns module.provideEventFlow() typed as MutableSharedFlow of BasePaymentManager.ContentEvent, passed
     * through Preconditions.checkNotNullFromProvides. get() re-requests it on every call.
     */
    public static MutableSharedFlow<BasePaymentManager.ContentEvent> provideResultFlow(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideEventFlow());
    }

    @Override
    public MutableSharedFlow<BasePaymentManager.ContentEvent> get() {
        // A null from the module makes this throw NullPointerException instead of returning null.
        return provideResultFlow(module);
    }
}
