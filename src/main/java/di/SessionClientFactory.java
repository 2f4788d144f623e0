/*
 * Creates SessionClient objects from six dependencies: preferences, device info, a provision
 * repository, an OkHttp client, a SessionHandler2 and Gson. The get method resolves each stored
 * Provider once per call and forwards the values to the static newInstance, which passes them by
 * position to the SessionClient constructor. newFactory only wraps the constructor. No
 * SessionClient is kept or reused here.
 */
package di;

import com.google.gson.Gson;

import app.login2.DeviceInfoProvider;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import app.di.module.AppPreferences;

import app.login.di.ProvisionRepository;

import app.ui.navbar.SessionHandler2;

/**
 * Raw Provider, like the other factories here: get is declared with the narrower SessionClient
 * return type.
 */
public final class SessionClientFactory implements Provider {
  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SessionHandler2> sessionHandlerProvider;

  private final Provider<Gson> gsonProvider;

  public SessionClientFactory(Provider<AppPreferences> sharedPrefsProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionHandler2> sessionHandlerProvider, Provider<Gson> gsonProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.sessionHandlerProvider = sessionHandlerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SessionClient get() {
    // Each call resolves all six providers and builds a new client, even if one was built before.
    return newInstance(sharedPrefsProvider.get(), deviceInfoProvider.get(), provisionRepositoryProvider.get(), okHttpClientProvider.get(), sessionHandlerProvider.get(), gsonProvider.get());
  }

  public static SessionClientFactory newFactory(Provider<AppPreferences> sharedPrefsProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionHandler2> sessionHandlerProvider, Provider<Gson> gsonProvider) {
    return new SessionClientFactory(sharedPrefsProvider, deviceInfoProvider, provisionRepositoryProvider, okHttpClientProvider, sessionHandlerProvider, gsonProvider);
  }

  /**
   * All six parameter types differ, so passing two arguments in swapped positions fails to compile
   * instead of silently miswiring the client.
   */
  public static SessionClient newInstance(AppPreferences sharedPrefs,
      DeviceInfoProvider deviceInfo, ProvisionRepository provisionRepository,
      OkHttpClient okHttpClient, SessionHandler2 sessionHandler, Gson gson) {
    return new SessionClient(sharedPrefs, deviceInfo, provisionRepository, okHttpClient, sessionHandler, gson);
  }
}
