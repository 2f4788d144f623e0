package app.di;

import android.app.Application;

/**
 * Keeps no instance; each get() asks the module for the application again.
 */
public final class ApplicationFactory implements le.a_2<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication(module);
  }

  public static ApplicationFactory create(AppModule module) {
    return new ApplicationFactory(module);
  }

  public static Application provideApplication(AppModule instance) {
    return dd.e_2.e(instance.getApplication());
  }
}
