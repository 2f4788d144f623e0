/*
 * Builds a SessionProvisionProvider from eight dependencies, keeping one Provider per constructor
 * argument. get() resolves them all and passes the instances through
 * provideSessionProvisionProvider, and create is a static equivalent of the constructor. Each
 * get() returns a new instance. The provision and the fetch lock are fields of that instance, so
 * two instances share neither a kept provision nor the lock that serialises fetches.
 */
package app.login.di;

import com.google.gson.Gson;
import api.ApiClient;
import app.login2.DeviceInfoProvider;
import app.ui.navbar.PlatformProvider;
import app.ui.navbar.SystemPropertiesMerger;
import di.MigrateLoginUseCase;
import features.AppConfigProvider;
import javax.inject.Provider;

public final class SessionProvisionProviderFactory implements Provider<SessionProvisionProvider> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<PlatformProvider> platformProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<SystemPropertiesMerger> systemPropertiesMergerProvider;

  private final Provider<MigrateLoginUseCase> migrateLoginUseCaseProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The feature level comes as a boxed Integer and is unboxed to int when passed on, so a provider
   * that returns null makes get() throw a NullPointerException.
   */
  private final Provider<Integer> featureLevelProvider;

  public SessionProvisionProviderFactory(Provider<ApiClient> apiProvider,
      Provider<PlatformProvider> platformProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<SystemPropertiesMerger> systemPropertiesMergerProvider,
      Provider<MigrateLoginUseCase> migrateLoginUseCaseProvider, Provider<Gson> gsonProvider,
      Provider<Integer> featureLevelProvider) {
    this.apiProvider = apiProvider;
    this.platformProvider = platformProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.systemPropertiesMergerProvider = systemPropertiesMergerProvider;
    this.migrateLoginUseCaseProvider = migrateLoginUseCaseProvider;
    this.gsonProvider = gsonProvider;
    this.featureLevelProvider = featureLevelProvider;
  }

  public static SessionProvisionProviderFactory create(Provider<ApiClient> apiProvider,
      Provider<PlatformProvider> platformProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<SystemPropertiesMerger> systemPropertiesMergerProvider,
      Provider<MigrateLoginUseCase> migrateLoginUseCaseProvider, Provider<Gson> gsonProvider,
      Provider<Integer> featureLevelProvider) {
    return new SessionProvisionProviderFactory(apiProvider, platformProvider, deviceInfoProvider, flavorConstantsProvider, systemPropertiesMergerProvider, migrateLoginUseCaseProvider, gsonProvider, featureLevelProvider);
  }

  /**
   * Builds from ready instances, with the parameters in the SessionProvisionProvider constructor's
   * order. get() calls this, so a change to that constructor must be made here, in create, in the
   * constructor above and in get().
   */
  public static SessionProvisionProvider provideSessionProvisionProvider(ApiClient api,
      PlatformProvider platformProvider, DeviceInfoProvider deviceInfoProvider,
      AppConfigProvider flavorConstants, SystemPropertiesMerger systemPropertiesMerger,
      MigrateLoginUseCase migrateLoginUseCase, Gson gson, int featureLevel) {
    return new SessionProvisionProvider(api, platformProvider, deviceInfoProvider, flavorConstants, systemPropertiesMerger, migrateLoginUseCase, gson, featureLevel);
  }

  @Override
  public SessionProvisionProvider get() {
    // Resolves all eight providers in declaration order and returns a fresh provider that holds no
    // provision yet, so the first loadProvision() on it fetches from the API.
    return provideSessionProvisionProvider(apiProvider.get(), platformProvider.get(), deviceInfoProvider.get(), flavorConstantsProvider.get(), systemPropertiesMergerProvider.get(), migrateLoginUseCaseProvider.get(), gsonProvider.get(), featureLevelProvider.get());
  }
}
