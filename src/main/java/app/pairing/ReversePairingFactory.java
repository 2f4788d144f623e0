/*
 * Supplies PairingViewModel instances from three injected providers. Each get() pulls one value
 * from every provider and passes them to the static newInstance, which calls the view model
 * constructor. The create method is a static alternative to the constructor. Nothing is cached
 * between calls.
 */
package app.pairing;

import app.stopmarker.TvApiService;

import javax.inject.Provider;

import app.di.module.AppPreferences;

import app.di.provision.ReversePairingUseCase;

public final class ReversePairingFactory implements Provider<PairingViewModel> {
  private final Provider<TvApiService> transactionProvider;

  private final Provider<ReversePairingUseCase> reversPairingUseCaseProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public ReversePairingFactory(Provider<TvApiService> transactionProvider,
      Provider<ReversePairingUseCase> reversPairingUseCaseProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.transactionProvider = transactionProvider;
    this.reversPairingUseCaseProvider = reversPairingUseCaseProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static ReversePairingFactory create(Provider<TvApiService> transactionProvider,
      Provider<ReversePairingUseCase> reversPairingUseCaseProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new ReversePairingFactory(transactionProvider, reversPairingUseCaseProvider, sharedPrefsProvider);
  }

  /**
   * Builds the view model from ready values; get() goes through this, so both paths share one
   * constructor call.
   */
  public static PairingViewModel newInstance(TvApiService transaction,
      ReversePairingUseCase reversPairingUseCase, AppPreferences sharedPrefs) {
    return new PairingViewModel(transaction, reversPairingUseCase, sharedPrefs);
  }

  @Override
  public PairingViewModel get() {
    // Provider values are fetched left to right on every call.
    return newInstance(transactionProvider.get(), reversPairingUseCaseProvider.get(), sharedPrefsProvider.get());
  }
}
