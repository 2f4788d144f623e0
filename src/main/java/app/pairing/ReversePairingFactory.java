package app.pairing;

import app.stopmarker.TvApiService;

import le.a_2;

import app.di.module.AppPreferences;

import app.di.provision.ReversePairingUseCase;

/**
 * Builds a PairingViewModel from three providers and asks each one again on every get.
 */
public final class ReversePairingFactory implements a_2<PairingViewModel> {
  private final a_2<TvApiService> transactionProvider;

  private final a_2<ReversePairingUseCase> reversPairingUseCaseProvider;

  private final a_2<AppPreferences> sharedPrefsProvider;

  public ReversePairingFactory(a_2<TvApiService> transactionProvider,
      a_2<ReversePairingUseCase> reversPairingUseCaseProvider,
      a_2<AppPreferences> sharedPrefsProvider) {
    this.transactionProvider = transactionProvider;
    this.reversPairingUseCaseProvider = reversPairingUseCaseProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  /**
   * Static counterpart of the constructor, with matching argument order.
   */
  public static ReversePairingFactory create(a_2<TvApiService> transactionProvider,
      a_2<ReversePairingUseCase> reversPairingUseCaseProvider,
      a_2<AppPreferences> sharedPrefsProvider) {
    return new ReversePairingFactory(transactionProvider, reversPairingUseCaseProvider, sharedPrefsProvider);
  }

  public static PairingViewModel newInstance(TvApiService transaction,
      ReversePairingUseCase reversPairingUseCase, AppPreferences sharedPrefs) {
    // Argument order follows the PairingViewModel constructor.
    return new PairingViewModel(transaction, reversPairingUseCase, sharedPrefs);
  }

  @Override
  public PairingViewModel get() {
    // Each call returns a new view model.
    return newInstance(transactionProvider.get(), reversPairingUseCaseProvider.get(), sharedPrefsProvider.get());
  }
}
