/*
 * Hands resolved preferences and a user data provider to an AppModule method and returns what it
 * builds. get() resolves the two providers and calls the static method, so both paths share the
 * same null check.
 */
package app.di3;

import app.di.core.UserSessionHelper;
import app.di.module.AppPreferences;
import app.norvator.tv.norvator.model.account.UserDataProvider;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies UserSessionHelper from the module's provideSessionManager. It takes the preferences and a
 * UserDataProvider, the type that UserDataProviderFactory supplies.
 */
public final class UserSessionHelperFactory implements Provider<UserSessionHelper> {
  private final AppModule module;

  private final Provider<AppPreferences> helperProvider;

  private final Provider<UserDataProvider> userDataProvider;

  /**
   * Stores the module and both providers as given; neither provider is asked for a value until
   * get() runs.
   */
  public UserSessionHelperFactory(AppModule module, Provider<AppPreferences> helperProvider,
      Provider<UserDataProvider> userDataProvider) {
    this.module = module;
    this.helperProvider = helperProvider;
    this.userDataProvider = userDataProvider;
  }

  public static UserSessionHelperFactory create(AppModule module, Provider<AppPreferences> helperProvider,
      Provider<UserDataProvider> userDataProvider) {
    return new UserSessionHelperFactory(module, helperProvider, userDataProvider);
  }

  public static UserSessionHelper provideUserSessionHelper(AppModule instance, AppPreferences helper,
      UserDataProvider userDataProvider) {
    // If provideSessionManager returns null, checkNotNull throws a NullPointerException, so a null
    // helper never reaches the caller.
    return Preconditions.<UserSessionHelper>checkNotNull(instance.provideSessionManager(helper, userDataProvider));
  }

  @Override
  public UserSessionHelper get() {
    // Resolves both providers on every call; no UserSessionHelper is cached here.
    return provideUserSessionHelper(module, helperProvider.get(), userDataProvider.get());
  }
}
