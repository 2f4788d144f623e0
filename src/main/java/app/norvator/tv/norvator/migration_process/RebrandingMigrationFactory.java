/*
 * Supplies RebrandingMigration objects: get() fetches preferences, a MigrationProcessor and the
 * Application from its providers and passes them, in that order, through newInstance to the
 * migration constructor, so each get() yields a new migration object. The providers are stored
 * without null checks, so a missing one fails only when get() runs.
 */
package app.norvator.tv.norvator.migration_process;

import android.app.Application;

import app.di.module.AppPreferences;

import javax.inject.Provider;

public final class RebrandingMigrationFactory implements Provider {
  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<MigrationProcessor> rebrandingEventProvider;

  private final Provider<Application> applicationProvider;

  public RebrandingMigrationFactory(Provider<AppPreferences> sharedPrefsProvider,
      Provider<MigrationProcessor> rebrandingEventProvider,
      Provider<Application> applicationProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.rebrandingEventProvider = rebrandingEventProvider;
    this.applicationProvider = applicationProvider;
  }

  public static RebrandingMigrationFactory create(Provider<AppPreferences> sharedPrefsProvider,
      Provider<MigrationProcessor> rebrandingEventProvider,
      Provider<Application> applicationProvider) {
    return new RebrandingMigrationFactory(sharedPrefsProvider, rebrandingEventProvider, applicationProvider);
  }

  public static RebrandingMigration newInstance(AppPreferences sharedPrefs,
      MigrationProcessor rebrandingEvent, Application application) {
    return new RebrandingMigration(sharedPrefs, rebrandingEvent, application);
  }

  @Override
  public RebrandingMigration get() {
    // Java evaluates these calls left to right, so the Application is fetched last; if
    // rebrandingEventProvider throws, applicationProvider is never called.
    return newInstance(sharedPrefsProvider.get(), rebrandingEventProvider.get(), applicationProvider.get());
  }
}
