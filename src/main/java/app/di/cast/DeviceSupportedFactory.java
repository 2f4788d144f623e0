/*
 * Publishes the module's isDeviceSupported verdict for the Application as an injectable Boolean;
 * get() resolves the Application and asks the module anew on each call, with nothing cached.
 */
package app.di.cast;

import android.app.Application;

import javax.inject.Provider;

public final class DeviceSupportedFactory implements Provider<Boolean> {
  private final CastControllerModule module;

  private final Provider<Application> applicationProvider;

  public DeviceSupportedFactory(CastControllerModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static DeviceSupportedFactory create(CastControllerModule module,
      Provider<Application> applicationProvider) {
    return new DeviceSupportedFactory(module, applicationProvider);
  }

  /**
   * Asks isDeviceSupported about the Application. The primitive result is boxed in get(), so the
   * supplied Boolean is never null.
   */
  public static boolean provideDeviceSupported(CastControllerModule instance, Application application) {
    return instance.isDeviceSupported(application);
  }

  @Override
  public Boolean get() {
    // No null check is applied here; the boxed primitive cannot be null, and a null Application
    // goes straight to the module.
    return provideDeviceSupported(module, applicationProvider.get());
  }
}
