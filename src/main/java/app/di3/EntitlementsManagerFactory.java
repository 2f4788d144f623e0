package app.di3;

import app.core.EntitlementsRepository;
import app.di.module.AppPreferences;
import javax.inject.Provider;

/**
 * Calls the UserInfoHolder constructor itself, so unlike the other factories here it has no module
 * and no null check.
 */
public final class EntitlementsManagerFactory implements Provider<UserInfoHolder> {
  private final Provider<EntitlementsRepository> entitlementsControllerProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public EntitlementsManagerFactory(
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.entitlementsControllerProvider = entitlementsControllerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static EntitlementsManagerFactory create(
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new EntitlementsManagerFactory(entitlementsControllerProvider, sharedPrefsProvider);
  }

  public static UserInfoHolder provideEntitlementsManager(
      EntitlementsRepository entitlementsController, AppPreferences sharedPrefs) {
    return new UserInfoHolder(entitlementsController, sharedPrefs);
  }

  @Override
  public UserInfoHolder get() {
    // Builds a new UserInfoHolder on every call; nothing here caches it.
    return provideEntitlementsManager(entitlementsControllerProvider.get(), sharedPrefsProvider.get());
  }
}
