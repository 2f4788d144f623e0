/*
 * Supplies the BroadcastIntentMap that AppModule.provideBroadcastIntentMap returns; it needs
 * nothing but the module, and each get() calls that method again.
 */
package app.di3;

import app.di.module.BroadcastIntentMap;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BroadcastIntentMapFactory implements Provider<BroadcastIntentMap> {
  private final AppModule module;

  public BroadcastIntentMapFactory(AppModule module) {
    this.module = module;
  }

  public static BroadcastIntentMapFactory create(AppModule module) {
    return new BroadcastIntentMapFactory(module);
  }

  public static BroadcastIntentMap provideBroadcastIntentMap(AppModule instance) {
    // A null result throws NullPointerException through checkNotNull instead of being handed on.
    return Preconditions.<BroadcastIntentMap>checkNotNull(instance.provideBroadcastIntentMap());
  }

  @Override
  public BroadcastIntentMap get() {
    return provideBroadcastIntentMap(module);
  }
}
