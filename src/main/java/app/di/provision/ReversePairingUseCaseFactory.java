/*
 * Holds one Provider for each dependency of ReversePairingUseCase and resolves none of them until
 * get() runs, so the dependencies are looked up late rather than when the factory is built.
 * create() and the constructor only store the providers. newInstance() does the construction
 * itself and can also be called directly with objects that are already resolved.
 */
package app.di.provision;

import app.di.module.AppPreferences;

import app.login.di.SessionProvisionProvider;

import app.norvator.tv.norvator.model.account.UserDataProvider;

import com.google.gson.Gson;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Produces a ReversePairingUseCase, and each get() builds a new one from five dependencies.
 */
public final class ReversePairingUseCaseFactory implements Provider<ReversePairingUseCase> {
  /**
   * Each provider field is read once per get() and nothing is cached here, so whether two use
   * cases share a dependency depends on the provider passed in.
   */
  private final Provider<SessionProvisionProvider> provisionProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<UserDataProvider> userDataProvider;

  public ReversePairingUseCaseFactory(
      Provider<SessionProvisionProvider> provisionProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider,
      Provider<UserDataProvider> userDataProvider) {
    this.provisionProvider = provisionProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.gsonProvider = gsonProvider;
    this.userDataProvider = userDataProvider;
  }

  public static ReversePairingUseCaseFactory create(
      Provider<SessionProvisionProvider> provisionProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<Gson> gsonProvider,
      Provider<UserDataProvider> userDataProvider) {
    return new ReversePairingUseCaseFactory(
        provisionProvider,
        okHttpClientProvider,
        sharedPrefsProvider,
        gsonProvider,
        userDataProvider);
  }

  /**
   * Parameter order must match the ReversePairingUseCase constructor: provision, client,
   * preferences, Gson, then user data.
   */
  public static ReversePairingUseCase newInstance(
      SessionProvisionProvider provision,
      OkHttpClient okHttpClient,
      AppPreferences sharedPrefs,
      Gson gson,
      UserDataProvider provider) {
    return new ReversePairingUseCase(
        provision, okHttpClient, sharedPrefs, gson, provider);
  }

  @Override
  public ReversePairingUseCase get() {
    // The five get() calls run left to right, in Java's argument order. If one throws, the later
    // providers are not queried and no use case is built.
    return newInstance(
        provisionProvider.get(),
        okHttpClientProvider.get(),
        sharedPrefsProvider.get(),
        gsonProvider.get(),
        userDataProvider.get());
  }
}
