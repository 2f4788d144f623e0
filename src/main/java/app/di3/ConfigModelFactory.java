/*
 * Builds the DpConfigModel from the app's version code through AppModule.createConfigModel,
 * reading the version code from its provider on each get().
 */
package app.di3;

import app.di.module.DpConfigModel;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConfigModelFactory implements Provider<DpConfigModel> {
  private final AppModule module;

  private final Provider<Integer> versionCodeProvider;

  public ConfigModelFactory(AppModule module, Provider<Integer> versionCodeProvider) {
    this.module = module;
    this.versionCodeProvider = versionCodeProvider;
  }

  public static ConfigModelFactory create(AppModule module, Provider<Integer> versionCodeProvider) {
    return new ConfigModelFactory(module, versionCodeProvider);
  }

  /**
   * Takes a primitive int, so callers that already know the version code pass it directly; a null
   * model from the module throws NullPointerException.
   */
  public static DpConfigModel provideConfigModel(AppModule instance, int versionCode) {
    return Preconditions.<DpConfigModel>checkNotNull(instance.createConfigModel(versionCode));
  }

  @Override
  public DpConfigModel get() {
    // The Integer is unboxed for provideConfigModel, so a null version code throws
    // NullPointerException here.
    return provideConfigModel(module, versionCodeProvider.get());
  }
}
