package app.di;

import app.ui.navbar.BackoffEvent;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideTrackerFactory implements Provider {
    private final AppModule module;

    public ProvideTrackerFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideTrackerFactory create(AppModule module) {
        return new ProvideTrackerFactory(module);
    }

    /**
     * The BackoffEvent comes from module.provideBackoffEvent(), passed through Preconditions.checkNotNullFromProvides, and is
     * requested anew on each get().
     */
    public static BackoffEvent provideTracker(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideBackoffEvent());
    }

    @Override
    public BackoffEvent get() {
        return provideTracker(module);
    }
}
