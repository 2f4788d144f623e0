/*
 * Hands out the BackoffEvent that AppModule builds; get() and the static method share one path, so
 * a null from the module throws NullPointerException either way.
 */
package app.di;

import app.ui.navbar.BackoffEvent;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideBackoffEventFactory implements Provider {
    private final AppModule module;

    public ProvideBackoffEventFactory(AppModule module) {
        this.module = module;
    }

    /**
     * Static counterpart of the constructor; it neither calls the module nor checks it for null.
     */
    public static ProvideBackoffEventFactory create(AppModule module) {
        return new ProvideBackoffEventFactory(module);
    }

    /**
     * The BackoffEvent comes from module.provideBackoffEvent(), passed through Preconditions.checkNotNullFromProvides, and is
     * requested anew on each get().
     */
    public static BackoffEvent provideBackoffEvent(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideBackoffEvent());
    }

    @Override
    public BackoffEvent get() {
        return provideBackoffEvent(module);
    }
}
