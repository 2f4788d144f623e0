/*
 * Supplies ShortAssetRepository instances built from the TV API service, a RemovedMemberUseCase, a
 * Translator, a PermissionManager and the app preferences. The five dependencies are held as
 * providers and are only resolved when get() runs. get() then hands them to newInstance in the
 * constructor's argument order. newInstance can also be called directly with ready values, which
 * skips the providers.
 */
package app.di.factory;

import app.di.module.AppPreferences;

import javax.inject.Provider;

import app.di3.PermissionManager;
import app.di3.Translator;

import app.session.RemovedMemberUseCase;

import app.stopmarker.TvApiService;

/**
 * Provider is implemented without a type argument, so code holding this object through that
 * interface sees get() as returning Object. The narrower ShortAssetRepository return type only
 * shows to code that holds this class directly.
 */
public final class ShortAssetRepositoryFactory implements Provider {
  private final Provider<TvApiService> transactionProvider;

  private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public ShortAssetRepositoryFactory(
      Provider<TvApiService> transactionProvider,
      Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<Translator> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.transactionProvider = transactionProvider;
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static ShortAssetRepositoryFactory create(
      Provider<TvApiService> transactionProvider,
      Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<Translator> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new ShortAssetRepositoryFactory(transactionProvider, removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider);
  }

  public static ShortAssetRepository newInstance(TvApiService transaction,
      RemovedMemberUseCase removedMemberUseCase, Translator translator,
      PermissionManager permissionManager, AppPreferences sharedPrefs) {
    return new ShortAssetRepository(transaction, removedMemberUseCase, translator, permissionManager, sharedPrefs);
  }

  @Override
  public ShortAssetRepository get() {
    // Each call asks every provider again and builds a new repository, so whether the dependencies
    // are shared between repositories is decided by those providers.
    return newInstance(transactionProvider.get(), removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get());
  }
}
