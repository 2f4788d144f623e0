package app.di3;

import app.di.module.BroadcastIntentMap;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the module's BroadcastIntentMap. It needs no other dependency, so get() only forwards
 * to the module.
 */
public final class SettingsFactory implements Provider<BroadcastIntentMap> {
  private final AppModule module;

  public SettingsFactory(AppModule module) {
    this.module = module;
  }

  public static SettingsFactory create(AppModule module) {
    return new SettingsFactory(module);
  }

  public static BroadcastIntentMap provideSettings(AppModule instance) {
    return Preconditions.<BroadcastIntentMap>checkNotNull(instance.provideBroadcastIntentMap());
  }

  @Override
  public BroadcastIntentMap get() {
    return provideSettings(module);
  }
}
