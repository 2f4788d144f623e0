/*
 * Builds a PackagesViewModel from six dependencies, each taken from its own provider. get()
 * resolves all six afresh and hands them to newInstance, which calls the view model's constructor
 * with them in the same order: preferences, asset labels, payment manager, provision repository,
 * translator, then the preferred-locale flow. Every get() therefore returns a new view model, and
 * whether the dependencies inside it are shared depends only on the providers.
 */
package app.session2;

import app.di.module.AppPreferences;

import app.di.translation.AssetLabelsProvider;

import app.login.di.ProvisionRepository;

import app.di3.Translator;

import java.util.Locale;

import javax.inject.Provider;

import payment.BasePaymentManager;

import kotlinx.coroutines.flow.StateFlow;

public final class PackagesViewModelFactory implements Provider<PackagesViewModel> {
  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<AssetLabelsProvider> assetLabelsProvider;

  private final Provider<BasePaymentManager> paymentManagerProvider;

  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<Translator> translatorProvider;

  /**
   * This provider yields a StateFlow rather than a Locale, so the view model receives the flow
   * itself and can read the locale's current value whenever it needs it, not one value fixed at
   * creation.
   */
  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  public PackagesViewModelFactory(Provider<AppPreferences> sharedPrefsProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<BasePaymentManager> paymentManagerProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<Translator> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.paymentManagerProvider = paymentManagerProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.translatorProvider = translatorProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
  }

  /**
   * The imported Provider is Provider, so this signature matches the constructor's exactly.
   */
  public static PackagesViewModelFactory create(
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<BasePaymentManager> paymentManagerProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<Translator> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    return new PackagesViewModelFactory(sharedPrefsProvider, assetLabelsProvider, paymentManagerProvider, provisionRepositoryProvider, translatorProvider, preferredLocaleProvider);
  }

  /**
   * Takes dependencies that are already resolved, and the argument order must match
   * PackagesViewModel's constructor because each one is passed by position.
   */
  public static PackagesViewModel newInstance(AppPreferences sharedPrefs,
      AssetLabelsProvider assetLabelsProvider, BasePaymentManager paymentManager,
      ProvisionRepository provisionRepository, Translator translator,
      StateFlow<Locale> preferredLocale) {
    return new PackagesViewModel(sharedPrefs, assetLabelsProvider, paymentManager, provisionRepository, translator, preferredLocale);
  }

  @Override
  public PackagesViewModel get() {
    // Each provider is called once per get(), in the order the fields are declared, since Java
    // evaluates the arguments left to right.
    return newInstance(sharedPrefsProvider.get(), assetLabelsProvider.get(), paymentManagerProvider.get(), provisionRepositoryProvider.get(), translatorProvider.get(), preferredLocaleProvider.get());
  }
}
