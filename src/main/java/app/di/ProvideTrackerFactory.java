package app.di;

import app.ui.navbar.BackoffEvent;

public final class ProvideTrackerFactory implements le.a_2 {
    private final AppModule module;

    public ProvideTrackerFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideTrackerFactory create(AppModule module) {
        return new ProvideTrackerFactory(module);
    }

    /**
     * The BackoffEvent comes from module.provideBackoffEvent(), passed through dd.e_2.e, and is
     * requested anew on each get().
     */
    public static BackoffEvent provideTracker(AppModule module) {
        return dd.e_2.e(module.provideBackoffEvent());
    }

    @Override
    public BackoffEvent get() {
        return provideTracker(module);
    }
}
