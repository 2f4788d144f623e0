/*
 * Exposes the action flow from ProvidersModule, a MutableStateFlow of Consumable Action values, as
 * a Provider; get and the static provideConsumable both go through provideActionFlow.
 */
package app.di.providers;

import app.csat.Action;
import app.norvator.tv.norvator.model.consumable.Consumable;
import dagger.internal.Preconditions;
import kotlinx.coroutines.flow.MutableStateFlow;
import javax.inject.Provider;

public final class ConsumableFactory implements Provider<MutableStateFlow<Consumable<Action>>> {
  private final ProvidersModule module;

  public ConsumableFactory(ProvidersModule module) {
    this.module = module;
  }

  public static ConsumableFactory create(ProvidersModule module) {
    return new ConsumableFactory(module);
  }

  /**
   * If the module returns null, checkNotNull throws here, so code injected with this flow never
   * receives null.
   */
  public static MutableStateFlow<Consumable<Action>> provideConsumable(ProvidersModule instance) {
    return Preconditions.checkNotNull(instance.provideActionFlow());
  }

  @Override
  public MutableStateFlow<Consumable<Action>> get() {
    return provideConsumable(module);
  }
}
