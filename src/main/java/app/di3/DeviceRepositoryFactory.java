/*
 * Produces a DeviceRepository by resolving four providers and passing their values, with the
 * module, to AppModule.createDeviceRepository; nothing is kept between get() calls, so each one
 * builds through the module again.
 */
package app.di3;

import app.di.module.AppPreferences;
import app.stopmarker.DeviceRepository;
import cache.CacheRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import network.WebRequest;

/**
 * Supplies DeviceRepository from the module's createDeviceRepository. It consumes a
 * PermissionManager and produces a DeviceRepository, so the PermissionManager binding has to come
 * from somewhere other than this factory.
 */
public final class DeviceRepositoryFactory implements Provider<DeviceRepository> {
  private final AppModule module;

  private final Provider<WebRequest> webRequestProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  /**
   * The CacheRegistry handed to createDeviceRepository as its third argument.
   */
  private final Provider<CacheRegistry> cacheCleanerProvider;

  /**
   * Resolved last on each get(), after the web request, preferences and cache registry.
   */
  private final Provider<PermissionManager> permissionManagerProvider;

  public DeviceRepositoryFactory(AppModule module, Provider<WebRequest> webRequestProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<CacheRegistry> cacheCleanerProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
  }

  public static DeviceRepositoryFactory create(AppModule module,
      Provider<WebRequest> webRequestProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<CacheRegistry> cacheCleanerProvider,
      Provider<PermissionManager> permissionManagerProvider) {
    return new DeviceRepositoryFactory(module, webRequestProvider, sharedPrefsProvider, cacheCleanerProvider, permissionManagerProvider);
  }

  /**
   * The argument order follows createDeviceRepository, and the result passes through checkNotNull.
   */
  public static DeviceRepository provideDeviceRepository(AppModule instance,
      WebRequest webRequest, AppPreferences sharedPrefs, CacheRegistry cacheCleaner,
      PermissionManager permissionManager) {
    // A null from createDeviceRepository throws NullPointerException instead of being returned.
    return Preconditions.<DeviceRepository>checkNotNull(instance.createDeviceRepository(webRequest, sharedPrefs, cacheCleaner, permissionManager));
  }

  @Override
  public DeviceRepository get() {
    // Providers are read in createDeviceRepository's parameter order: web request, preferences,
    // cache registry, permission manager; if one throws, those after it are not resolved.
    return provideDeviceRepository(module, webRequestProvider.get(), sharedPrefsProvider.get(), cacheCleanerProvider.get(), permissionManagerProvider.get());
  }
}
