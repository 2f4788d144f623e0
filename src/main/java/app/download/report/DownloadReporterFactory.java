package app.download.report;

import app.stopmarker.TvApiService;

import features.AppConfigProvider;

import javax.inject.Provider;

import app.network2.NetworkMonitor;

import app.di.module.AppPreferences;

import kotlinx.coroutines.CoroutineScope;

/**
 * Builds a DownloadReporter from five providers and asks each one again on every get.
 */
public final class DownloadReporterFactory implements Provider<DownloadReporter> {
  private final Provider<NetworkMonitor> networkReceiverProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<TvApiService> transactionProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<AppConfigProvider> flavorConstantsKtProvider;

  public DownloadReporterFactory(Provider<NetworkMonitor> networkReceiverProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<TvApiService> transactionProvider, Provider<CoroutineScope> scopeProvider,
      Provider<AppConfigProvider> flavorConstantsKtProvider) {
    this.networkReceiverProvider = networkReceiverProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.transactionProvider = transactionProvider;
    this.scopeProvider = scopeProvider;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
  }

  /**
   * Static counterpart of the constructor. Argument order must match the constructor's.
   */
  public static DownloadReporterFactory create(Provider<NetworkMonitor> networkReceiverProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<TvApiService> transactionProvider, Provider<CoroutineScope> scopeProvider,
      Provider<AppConfigProvider> flavorConstantsKtProvider) {
    return new DownloadReporterFactory(networkReceiverProvider, sharedPrefsProvider, transactionProvider, scopeProvider, flavorConstantsKtProvider);
  }

  /**
   * Builds the reporter from values that are already resolved. Argument order follows the
   * DownloadReporter constructor.
   */
  public static DownloadReporter newInstance(NetworkMonitor networkReceiver,
      AppPreferences sharedPrefs, TvApiService transaction, CoroutineScope scope,
      AppConfigProvider flavorConstantsKt) {
    return new DownloadReporter(networkReceiver, sharedPrefs, transaction, scope, flavorConstantsKt);
  }

  @Override
  public DownloadReporter get() {
    // Providers are queried in field order, and each call returns a new reporter.
    return newInstance(networkReceiverProvider.get(), sharedPrefsProvider.get(), transactionProvider.get(), scopeProvider.get(), flavorConstantsKtProvider.get());
  }
}
