package app.di.cast;

import app.cast.ui.StopMarkerFlowDelegate;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionManagerFactory implements Provider<StopMarkerFlowDelegate> {
  private final CastControllerModule module;

  public SessionManagerFactory(CastControllerModule module) {
    this.module = module;
  }

  public static SessionManagerFactory create(CastControllerModule module) {
    return new SessionManagerFactory(module);
  }

  /**
   * Obtains the delegate from provideEventChannel. A null result throws NullPointerException
   * instead of reaching the caller.
   */
  public static StopMarkerFlowDelegate provideSessionManager(CastControllerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventChannel());
  }

  @Override
  public StopMarkerFlowDelegate get() {
    return provideSessionManager(module);
  }
}
