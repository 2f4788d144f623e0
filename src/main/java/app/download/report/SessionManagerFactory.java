package app.download.report;

import app.stopmarker.TvApiService;

import features.AppConfigProvider;

import le.a_2;

import app.network2.NetworkMonitor;

import app.di.module.AppPreferences;

import ue.k0_2;

/**
 * Builds a DownloadReporter from five providers and asks each one again on every get.
 */
public final class SessionManagerFactory implements a_2<DownloadReporter> {
  private final a_2<NetworkMonitor> networkReceiverProvider;

  private final a_2<AppPreferences> sharedPrefsProvider;

  private final a_2<TvApiService> transactionProvider;

  private final a_2<k0_2> scopeProvider;

  private final a_2<AppConfigProvider> flavorConstantsKtProvider;

  public SessionManagerFactory(a_2<NetworkMonitor> networkReceiverProvider,
      a_2<AppPreferences> sharedPrefsProvider,
      a_2<TvApiService> transactionProvider, a_2<k0_2> scopeProvider,
      a_2<AppConfigProvider> flavorConstantsKtProvider) {
    this.networkReceiverProvider = networkReceiverProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.transactionProvider = transactionProvider;
    this.scopeProvider = scopeProvider;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
  }

  /**
   * Static counterpart of the constructor. Argument order must match the constructor's.
   */
  public static SessionManagerFactory create(a_2<NetworkMonitor> networkReceiverProvider,
      a_2<AppPreferences> sharedPrefsProvider,
      a_2<TvApiService> transactionProvider, a_2<k0_2> scopeProvider,
      a_2<AppConfigProvider> flavorConstantsKtProvider) {
    return new SessionManagerFactory(networkReceiverProvider, sharedPrefsProvider, transactionProvider, scopeProvider, flavorConstantsKtProvider);
  }

  /**
   * Builds the reporter from values that are already resolved. Argument order follows the
   * DownloadReporter constructor.
   */
  public static DownloadReporter newInstance(NetworkMonitor networkReceiver,
      AppPreferences sharedPrefs, TvApiService transaction, k0_2 scope,
      AppConfigProvider flavorConstantsKt) {
    return new DownloadReporter(networkReceiver, sharedPrefs, transaction, scope, flavorConstantsKt);
  }

  @Override
  public DownloadReporter get() {
    // Providers are queried in field order, and each call returns a new reporter.
    return newInstance(networkReceiverProvider.get(), sharedPrefsProvider.get(), transactionProvider.get(), scopeProvider.get(), flavorConstantsKtProvider.get());
  }
}
