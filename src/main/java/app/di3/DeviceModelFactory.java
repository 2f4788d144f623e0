package app.di3;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Its String is the module's getDeviceModel value. It shares Provider<String> with
 * AppNameFactory, so the wiring must tell the two apart.
 */
public final class DeviceModelFactory implements Provider<String> {
  private final AppModule module;

  public DeviceModelFactory(AppModule module) {
    this.module = module;
  }

  public static DeviceModelFactory create(AppModule module) {
    return new DeviceModelFactory(module);
  }

  public static String provideDeviceModel(AppModule instance) {
    return Preconditions.<String>checkNotNull(instance.getDeviceModel());
  }

  @Override
  public String get() {
    return provideDeviceModel(module);
  }
}
