package app.di3;

import app.ui.navbar.LogOutEvent;
import app.ui.navbar.SessionHandler2;

import dd.e_2;

import le.a_2;

public final class SessionFactory implements a_2 {
    private final AppModule module;

    private final a_2<SessionHandler2> sessionHandlerProvider;

    public SessionFactory(AppModule module, a_2<SessionHandler2> sessionHandlerProvider) {
        this.module = module;
        this.sessionHandlerProvider = sessionHandlerProvider;
    }

    public static SessionFactory create(AppModule module,
            a_2<SessionHandler2> sessionHandlerProvider) {
        return new SessionFactory(module, sessionHandlerProvider);
    }

    public static LogOutEvent provideSession(AppModule module, SessionHandler2 sessionHandler) {
        return e_2.e(module.getSessionState(sessionHandler));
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
