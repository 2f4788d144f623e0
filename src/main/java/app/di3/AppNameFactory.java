package app.di3;

import android.app.Application;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppNameFactory implements Provider<String> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppNameFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static AppNameFactory create(AppModule module, Provider<Application> applicationProvider) {
    return new AppNameFactory(module, applicationProvider);
  }

  /**
   * Returns the module's getAppName for the given application, passed through checkNotNull.
   * DeviceModelFactory supplies the same Provider<String> type, so consumers get whichever one the
   * wiring binds.
   */
  public static String provideAppName(AppModule instance, Application application) {
    return Preconditions.<String>checkNotNull(instance.getAppName(application));
  }

  @Override
  public String get() {
    return provideAppName(module, applicationProvider.get());
  }
}
