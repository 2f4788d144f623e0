package app.di.cast;

import android.app.Application;

import javax.inject.Provider;

public final class AppFlagFactory implements Provider<Boolean> {
  private final CastControllerModule module;

  private final Provider<Application> applicationProvider;

  public AppFlagFactory(CastControllerModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static AppFlagFactory create(CastControllerModule module,
      Provider<Application> applicationProvider) {
    return new AppFlagFactory(module, applicationProvider);
  }

  /**
   * Asks isDeviceSupported about the Application. The primitive result is boxed in get(), so the
   * supplied Boolean is never null.
   */
  public static boolean provideAppFlag(CastControllerModule instance, Application application) {
    return instance.isDeviceSupported(application);
  }

  @Override
  public Boolean get() {
    return provideAppFlag(module, applicationProvider.get());
  }
}
