package app.di;

import app.ui.navbar.AppStateEvents;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideAnalyticsFactory implements Provider {
    private final AppModule module;

    public ProvideAnalyticsFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideAnalyticsFactory create(AppModule module) {
        return new ProvideAnalyticsFactory(module);
    }

    /**
     * Returns module.provideBackoffState() typed as AppStateEvents, passed through Preconditions.checkNotNullFromProvides. Each
     * get() calls the module again.
     */
    public static AppStateEvents provideAnalytics(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideBackoffState());
    }

    @Override
    public AppStateEvents get() {
        return provideAnalytics(module);
    }
}
