/*
 * Supplies a MutableSharedFlow of kotlin Unit from the module's provideRefreshEvents; it is
 * null-checked and fetched anew on every get().
 */
package app.di;

import kotlin.Unit;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class ProvideUnitFlowFactory implements Provider {
    private final AppModule module;

    public ProvideUnitFlowFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideUnitFlowFactory create(AppModule module) {
        return new ProvideUnitFlowFactory(module);
    }

    public static MutableSharedFlow<Unit> provideUnitFlow(AppModule module) {
        // checkNotNullFromProvides throws NullPointerException on a null module result. Emissions
        // are Unit, so they carry no data beyond the event itself.
        return Preconditions.checkNotNullFromProvides(module.provideRefreshEvents());
    }

    @Override
    public MutableSharedFlow<Unit> get() {
        return provideUnitFlow(module);
    }
}
