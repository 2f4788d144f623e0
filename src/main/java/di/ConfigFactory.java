/*
 * Builds a Config from five dependencies: app config, preferences, device info, an OkHttp client
 * and a Gson instance. The instance get method pulls one value from each stored Provider at call
 * time and hands them to the static newInstance, which calls the Config constructor with the same
 * argument order. newFactory only wraps the constructor. Nothing is cached, so each get call
 * constructs a new Config and calls get on every provider again.
 */
package di;

import com.google.gson.Gson;

import app.login2.DeviceInfoProvider;

import features.AppConfigProvider;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import app.di.module.AppPreferences;

/**
 * Implements the raw Provider interface, so the type-checked return is Object unless the caller
 * holds this concrete class, whose get narrows the return to Config.
 */
public final class ConfigFactory implements Provider {
  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public ConfigFactory(Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Config get() {
    // The five providers are resolved left to right, in constructor-parameter order, on every
    // call.
    return newInstance(flavorConstantsProvider.get(), sharedPrefsProvider.get(), deviceInfoProvider.get(), okHttpClientProvider.get(), gsonProvider.get());
  }

  public static ConfigFactory newFactory(Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new ConfigFactory(flavorConstantsProvider, sharedPrefsProvider, deviceInfoProvider, okHttpClientProvider, gsonProvider);
  }

  /**
   * Lets a caller build a Config directly from values it already holds, with no Provider involved.
   */
  public static Config newInstance(AppConfigProvider flavorConstants, AppPreferences sharedPrefs,
      DeviceInfoProvider deviceInfo, OkHttpClient okHttpClient, Gson gson) {
    return new Config(flavorConstants, sharedPrefs, deviceInfo, okHttpClient, gson);
  }
}
