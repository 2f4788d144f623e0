package app.di;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

/**
 * Keeps no instance; every get() calls provideDeletableEvents on the module again.
 */
public final class DeletableTypeFactory implements le.a_2<xe.x_2<DeletableType>> {
  private final AppModule module;

  public DeletableTypeFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public xe.x_2<DeletableType> get() {
    return provideDeletableTypes(module);
  }

  public static DeletableTypeFactory create(AppModule module) {
    return new DeletableTypeFactory(module);
  }

  public static xe.x_2<DeletableType> provideDeletableTypes(AppModule instance) {
    return dd.e_2.e(instance.provideDeletableEvents());
  }
}
