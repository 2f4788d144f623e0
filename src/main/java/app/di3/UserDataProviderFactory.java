/*
 * Creates a UserDataProvider each time get() runs. It resolves three providers and passes their
 * values, with the module, to provideUserDataProvider, which calls createUserDataProvider and
 * rejects a null result. The static create and provideUserDataProvider methods offer the same
 * steps to callers that have no instance or already hold the values.
 */
package app.di3;

import app.di.module.AppPreferences;
import app.di.module.DpConfigModel;
import app.norvator.tv.norvator.model.account.UserDataProvider;
import dagger.internal.Preconditions;
import features.AppConfigProvider;
import javax.inject.Provider;

/**
 * Supplies UserDataProvider from the preferences, the app config and a DpConfigModel.
 * DpConfigModel is the type ConfigModelFactory supplies, so resolving this factory resolves one as
 * well.
 */
public final class UserDataProviderFactory implements Provider<UserDataProvider> {
  private final AppModule module;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<DpConfigModel> configModelProvider;

  public UserDataProviderFactory(AppModule module,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<DpConfigModel> configModelProvider) {
    this.module = module;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.configModelProvider = configModelProvider;
  }

  public static UserDataProviderFactory create(AppModule module,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<DpConfigModel> configModelProvider) {
    return new UserDataProviderFactory(module, sharedPrefsProvider, flavorConstantsProvider, configModelProvider);
  }

  public static UserDataProvider provideUserDataProvider(AppModule instance,
      AppPreferences sharedPrefs, AppConfigProvider flavorConstants, DpConfigModel configModel) {
    // checkNotNull throws NullPointerException if createUserDataProvider returns null; the three
    // inputs themselves are not checked here.
    return Preconditions.<UserDataProvider>checkNotNull(instance.createUserDataProvider(sharedPrefs, flavorConstants, configModel));
  }

  @Override
  public UserDataProvider get() {
    // Resolves the preferences, then the app config, then the DpConfigModel, left to right; a
    // failure in one skips the rest and the module call.
    return provideUserDataProvider(module, sharedPrefsProvider.get(), flavorConstantsProvider.get(), configModelProvider.get());
  }
}
