/*
 * Supplies a MutableStateFlow of String from the module's provideAltStorageUri, with the AppModule
 * as its only input.
 */
package app.di;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ProvideStringFlowFactory implements Provider {
    private final AppModule module;

    public ProvideStringFlowFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideStringFlowFactory create(AppModule module) {
        // Same as the constructor. The factory holds only the module reference.
        return new ProvideStringFlowFactory(module);
    }

    /**
     * The flow is module.provideAltStorageUri() passed through Preconditions.checkNotNullFromProvides. Each get() requests it
     * from the module afresh.
     */
    public static MutableStateFlow<String> provideStringFlow(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideAltStorageUri());
    }

    @Override
    public MutableStateFlow<String> get() {
        // A null flow from the module makes this throw NullPointerException.
        return provideStringFlow(module);
    }
}
