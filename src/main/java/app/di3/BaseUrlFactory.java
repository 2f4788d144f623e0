package app.di3;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Its String is the module's getDeviceModel value. It shares Provider<String> with
 * DeviceIdFactory, so the wiring must tell the two apart.
 */
public final class BaseUrlFactory implements Provider<String> {
  private final AppModule module;

  public BaseUrlFactory(AppModule module) {
    this.module = module;
  }

  public static BaseUrlFactory create(AppModule module) {
    return new BaseUrlFactory(module);
  }

  public static String provideBaseUrl(AppModule instance) {
    return Preconditions.<String>checkNotNull(instance.getDeviceModel());
  }

  @Override
  public String get() {
    return provideBaseUrl(module);
  }
}
