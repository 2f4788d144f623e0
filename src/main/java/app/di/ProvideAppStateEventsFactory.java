/*
 * Supplies the app's AppStateEvents from AppModule for injection; the factory keeps only the
 * module, and both get() and the static method go through one null-checked module call.
 */
package app.di;

import app.ui.navbar.AppStateEvents;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideAppStateEventsFactory implements Provider {
    /**
     * The only state, with no cached AppStateEvents, so whether callers share an instance depends
     * on the module.
     */
    private final AppModule module;

    public ProvideAppStateEventsFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideAppStateEventsFactory create(AppModule module) {
        return new ProvideAppStateEventsFactory(module);
    }

    /**
     * Returns module.provideAppStateEvents() typed as AppStateEvents, passed through Preconditions.checkNotNullFromProvides. Each
     * get() calls the module again.
     */
    public static AppStateEvents provideAppStateEvents(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideAppStateEvents());
    }

    @Override
    public AppStateEvents get() {
        return provideAppStateEvents(module);
    }
}
