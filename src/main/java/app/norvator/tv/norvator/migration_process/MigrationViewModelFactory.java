/*
 * Builds a MigrationViewModel on demand: get() pulls a preferences object, a translator, an app
 * config and a deeplinker from its providers and passes them, in that order, through newInstance
 * into the view model constructor. The static create and newInstance give callers two shortcuts:
 * one skips the constructor, the other skips the providers.
 */
package app.norvator.tv.norvator.migration_process;

import app.di.module.AppPreferences;

import app.di3.Translator;

import app.migration.MigrationDeeplinker;

import features.AppConfigProvider;

import javax.inject.Provider;

/**
 * Produces a MigrationViewModel, built anew on every get() from four
 * providers. The providers are stored unchecked, so a null one shows up as a NullPointerException
 * in get(), not in the constructor.
 */
public final class MigrationViewModelFactory implements Provider {
  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<MigrationDeeplinker> migrationDeeplinkUseCaseProvider;

  public MigrationViewModelFactory(Provider<AppPreferences> sharedPrefsProvider,
      Provider<Translator> translatorProvider, Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<MigrationDeeplinker> migrationDeeplinkUseCaseProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.migrationDeeplinkUseCaseProvider = migrationDeeplinkUseCaseProvider;
  }

  /**
   * Each call returns a separate factory with nothing cached, so two factories over the same
   * providers behave alike but share no state.
   */
  public static MigrationViewModelFactory create(Provider<AppPreferences> sharedPrefsProvider,
      Provider<Translator> translatorProvider, Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<MigrationDeeplinker> migrationDeeplinkUseCaseProvider) {
    return new MigrationViewModelFactory(sharedPrefsProvider, translatorProvider, flavorConstantsProvider, migrationDeeplinkUseCaseProvider);
  }

  /**
   * Takes ready instances, so a caller that already holds all four dependencies can build a view
   * model without any Provider; the order must match the constructor's.
   */
  public static MigrationViewModel newInstance(AppPreferences sharedPrefs, Translator translator,
      AppConfigProvider flavorConstants, MigrationDeeplinker migrationDeeplinkUseCase) {
    return new MigrationViewModel(sharedPrefs, translator, flavorConstants, migrationDeeplinkUseCase);
  }

  @Override
  public MigrationViewModel get() {
    // Arguments are evaluated left to right, so if translatorProvider throws, sharedPrefsProvider
    // has already been called and the last two providers never are.
    return newInstance(sharedPrefsProvider.get(), translatorProvider.get(), flavorConstantsProvider.get(), migrationDeeplinkUseCaseProvider.get());
  }
}
