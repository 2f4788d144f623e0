/*
 * Supplies a LifecycleOwner from an AppModule. get() delegates to the static
 * provideLifecycleOwner, which calls the module's provideProcessLifecycleOwner on each call and
 * throws NullPointerException if it returns null.
 */
package app.di;

import androidx.lifecycle.LifecycleOwner;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LifecycleOwnerFactory implements Provider<LifecycleOwner> {
  private final AppModule module;

  public LifecycleOwnerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LifecycleOwner get() {
    return provideLifecycleOwner(module);
  }

  public static LifecycleOwnerFactory create(AppModule module) {
    return new LifecycleOwnerFactory(module);
  }

  public static LifecycleOwner provideLifecycleOwner(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideProcessLifecycleOwner());
  }
}
