/*
 * Builds an AdsRepository from four dependencies, each pulled from its own Provider every time get
 * runs. create only wraps the providers, while newInstance takes ready values, so code already
 * holding concrete objects can skip the providers entirely.
 */
package ads2;

import app.di.module.AppPreferences;

import com.google.gson.Gson;

import javax.inject.Provider;

import network.RequestsHelper;

import okhttp3.OkHttpClient;

public final class RepositoryFactory implements Provider<AdsRepository> {
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<AppPreferences> sharedPrefsProvider;
  private final Provider<RequestsHelper> requestsHelperProvider;
  private final Provider<Gson> gsonProvider;

  public RepositoryFactory(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<RequestsHelper> requestsHelperProvider,
      Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.gsonProvider = gsonProvider;
  }

  public static RepositoryFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<RequestsHelper> requestsHelperProvider,
      Provider<Gson> gsonProvider) {
    return new RepositoryFactory(
        okHttpClientProvider, sharedPrefsProvider, requestsHelperProvider, gsonProvider);
  }

  /**
   * Constructs a new AdsRepository from the given values in this exact argument order; nothing is
   * cached, so each call yields a distinct instance.
   */
  public static AdsRepository newInstance(
      OkHttpClient okHttpClient,
      AppPreferences sharedPrefs,
      RequestsHelper requestsHelper,
      Gson gson) {
    return new AdsRepository(okHttpClient, sharedPrefs, requestsHelper, gson);
  }

  @Override
  public AdsRepository get() {
    // Each provider's get runs once per call, in field order, before the repository is built; an
    // exception from any of them propagates and no repository is created.
    return newInstance(
        okHttpClientProvider.get(),
        sharedPrefsProvider.get(),
        requestsHelperProvider.get(),
        gsonProvider.get());
  }
}
