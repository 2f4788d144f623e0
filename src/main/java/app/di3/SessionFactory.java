package app.di3;

import app.ui.navbar.LogOutEvent;
import app.ui.navbar.SessionHandler2;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionFactory implements Provider {
    private final AppModule module;

    private final Provider<SessionHandler2> sessionHandlerProvider;

    public SessionFactory(AppModule module, Provider<SessionHandler2> sessionHandlerProvider) {
        this.module = module;
        this.sessionHandlerProvider = sessionHandlerProvider;
    }

    public static SessionFactory create(AppModule module,
            Provider<SessionHandler2> sessionHandlerProvider) {
        return new SessionFactory(module, sessionHandlerProvider);
    }

    public static LogOutEvent provideSession(AppModule module, SessionHandler2 sessionHandler) {
        return Preconditions.checkNotNullFromProvides(module.getSessionState(sessionHandler));
    }

    /**
     * The handler provider is asked first, then the module. This factory holds no LogOutEvent
     * itself, so any sharing comes from the provider or the module.
     */
    @Override
    public LogOutEvent get() {
        return provideSession(module, sessionHandlerProvider.get());
    }
}
