package app.di;

import app.ui.navbar.AppStateEvents;

public final class ProvideAnalyticsFactory implements le.a_2 {
    private final AppModule module;

    public ProvideAnalyticsFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideAnalyticsFactory create(AppModule module) {
        return new ProvideAnalyticsFactory(module);
    }

    /**
     * Returns module.provideBackoffState() typed as AppStateEvents, passed through dd.e_2.e. Each
     * get() calls the module again.
     */
    public static AppStateEvents provideAnalytics(AppModule module) {
        return dd.e_2.e(module.provideBackoffState());
    }

    @Override
    public AppStateEvents get() {
        return provideAnalytics(module);
    }
}
