package app.di3;

import app.di.module.DpConfigModel;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Turns the version code into a DpConfigModel through the module's createConfigModel.
 */
public final class VersionFactory implements Provider<DpConfigModel> {
  private final AppModule module;

  private final Provider<Integer> versionCodeProvider;

  public VersionFactory(AppModule module, Provider<Integer> versionCodeProvider) {
    this.module = module;
    this.versionCodeProvider = versionCodeProvider;
  }

  public static VersionFactory create(AppModule module, Provider<Integer> versionCodeProvider) {
    return new VersionFactory(module, versionCodeProvider);
  }

  public static DpConfigModel provideVersion(AppModule instance, int versionCode) {
    return Preconditions.<DpConfigModel>checkNotNull(instance.createConfigModel(versionCode));
  }

  @Override
  public DpConfigModel get() {
    // The Integer is unboxed for provideVersion, so a null version code throws
    // NullPointerException here.
    return provideVersion(module, versionCodeProvider.get());
  }
}
