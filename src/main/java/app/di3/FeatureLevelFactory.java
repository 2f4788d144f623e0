package app.di3;

import javax.inject.Provider;

public final class FeatureLevelFactory implements Provider<Integer> {
  private final AppModule module;

  public FeatureLevelFactory(AppModule module) {
    this.module = module;
  }

  public static FeatureLevelFactory create(AppModule module) {
    return new FeatureLevelFactory(module);
  }

  /**
   * Returns the module's getFeatureLevel as a primitive int, so no null check applies; get() boxes
   * it.
   */
  public static int provideFeatureLevel(AppModule instance) {
    return instance.getFeatureLevel();
  }

  @Override
  public Integer get() {
    return provideFeatureLevel(module);
  }
}
