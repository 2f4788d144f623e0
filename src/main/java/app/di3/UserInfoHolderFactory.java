package app.di3;

import app.core.EntitlementsRepository;
import app.di.module.AppPreferences;
import javax.inject.Provider;

/**
 * Calls the UserInfoHolder constructor itself, so unlike the other factories here it has no module
 * and no null check.
 */
public final class UserInfoHolderFactory implements Provider<UserInfoHolder> {
  private final Provider<EntitlementsRepository> entitlementsControllerProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public UserInfoHolderFactory(
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.entitlementsControllerProvider = entitlementsControllerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static UserInfoHolderFactory create(
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new UserInfoHolderFactory(entitlementsControllerProvider, sharedPrefsProvider);
  }

  public static UserInfoHolder provideUserInfoHolder(
      EntitlementsRepository entitlementsController, AppPreferences sharedPrefs) {
    return new UserInfoHolder(entitlementsController, sharedPrefs);
  }

  @Override
  public UserInfoHolder get() {
    // Builds a new UserInfoHolder on every call; nothing here caches it.
    return provideUserInfoHolder(entitlementsControllerProvider.get(), sharedPrefsProvider.get());
  }
}
