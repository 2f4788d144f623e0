/*
 * Supplies the LogOutEvent that AppModule.getLogOutEvent derives from a SessionHandler2, resolving
 * the handler anew on each get().
 */
package app.di3;

import app.ui.navbar.LogOutEvent;
import app.ui.navbar.SessionHandler2;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Raw Provider: through that type get() returns Object; the LogOutEvent return type shows only
 * through this class.
 */
public final class LogOutEventFactory implements Provider {
    private final AppModule module;

    private final Provider<SessionHandler2> sessionHandlerProvider;

    public LogOutEventFactory(AppModule module, Provider<SessionHandler2> sessionHandlerProvider) {
        this.module = module;
        this.sessionHandlerProvider = sessionHandlerProvider;
    }

    public static LogOutEventFactory create(AppModule module,
            Provider<SessionHandler2> sessionHandlerProvider) {
        return new LogOutEventFactory(module, sessionHandlerProvider);
    }

    public static LogOutEvent provideLogOutEvent(AppModule module, SessionHandler2 sessionHandler) {
        // A null from getLogOutEvent throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.getLogOutEvent(sessionHandler));
    }

    @Override
    public LogOutEvent get() {
        return provideLogOutEvent(module, sessionHandlerProvider.get());
    }
}
