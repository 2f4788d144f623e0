/*
 * Supplies the module's StopMarkerFlowDelegate for injection; the factory needs only the module,
 * and get() calls the static method so the null check covers every request.
 */
package app.di.cast;

import app.cast.ui.StopMarkerFlowDelegate;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StopMarkerFlowDelegateFactory implements Provider<StopMarkerFlowDelegate> {
  private final CastControllerModule module;

  public StopMarkerFlowDelegateFactory(CastControllerModule module) {
    this.module = module;
  }

  public static StopMarkerFlowDelegateFactory create(CastControllerModule module) {
    return new StopMarkerFlowDelegateFactory(module);
  }

  /**
   * Obtains the delegate from provideStopMarkerFlowDelegate. A null result throws NullPointerException
   * instead of reaching the caller.
   */
  public static StopMarkerFlowDelegate provideStopMarkerFlowDelegate(CastControllerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideStopMarkerFlowDelegate());
  }

  @Override
  public StopMarkerFlowDelegate get() {
    // No delegate is kept here, so each get() asks provideStopMarkerFlowDelegate again; sharing
    // depends on the module.
    return provideStopMarkerFlowDelegate(module);
  }
}
