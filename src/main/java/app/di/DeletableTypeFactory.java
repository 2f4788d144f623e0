/*
 * Supplies a MutableSharedFlow of DeletableType values from an AppModule. create() only builds the
 * factory, and get() delegates to provideDeletableTypes. That method calls the module's
 * provideDeletableEvents anew on each call, caching nothing here, and throws NullPointerException
 * on a null result.
 */
package app.di;

import app.norvator.tv.norvator.model.tvapi.DeletableType;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class DeletableTypeFactory implements Provider<MutableSharedFlow<DeletableType>> {
  private final AppModule module;

  public DeletableTypeFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public MutableSharedFlow<DeletableType> get() {
    return provideDeletableTypes(module);
  }

  public static DeletableTypeFactory create(AppModule module) {
    return new DeletableTypeFactory(module);
  }

  public static MutableSharedFlow<DeletableType> provideDeletableTypes(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDeletableEvents());
  }
}
