/*
 * Builds LoginPresenter objects from eleven dependency providers. create just calls the
 * constructor, which stores one provider per dependency. Each get call asks every provider for a
 * value and hands the eleven results to newInstance, which passes them straight to the
 * LoginPresenter constructor. newInstance can also be called directly with ready-made values,
 * bypassing the providers. Whether a presenter receives shared or new dependency objects is
 * decided by what each provider returns, not by this class.
 */
package app.login3;

import app.di.locale.LanguageRepository;

import app.di.module.AppPreferences;

import app.di3.Translator;

import app.login.di.ProvisionRepository;

import app.messagequeue.MessageQueueClient;

import app.ui.navbar.BackoffEvent;

import zenvoto.ZenvotoHelper;

import javax.inject.Provider;

import auth.Authenticator;

import auth.LogInUseCase;

import translations.NewTranslationsEvent;

import translations.NewTranslationsUseCase;

public final class LoginPresenterFactory implements Provider<LoginPresenter> {
  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<LogInUseCase> logInUseCaseProvider;

  private final Provider<Authenticator> authenticatorProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<NewTranslationsUseCase> translationsUseCaseProvider;

  private final Provider<NewTranslationsEvent> newTranslationsEventProvider;

  private final Provider<ZenvotoHelper> zenvotoHelperProvider;

  private final Provider<BackoffEvent> backoffEventProvider;

  private final Provider<MessageQueueClient> messageQueueProvider;

  /**
   * Stores the providers without calling them, so nothing is resolved and no null check runs here.
   * A null provider shows up only as a NullPointerException later in get.
   */
  public LoginPresenterFactory(Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<Translator> translatorProvider,
      Provider<LogInUseCase> logInUseCaseProvider,
      Provider<Authenticator> authenticatorProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<NewTranslationsUseCase> translationsUseCaseProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<BackoffEvent> backoffEventProvider,
      Provider<MessageQueueClient> messageQueueProvider) {
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.logInUseCaseProvider = logInUseCaseProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.translationsUseCaseProvider = translationsUseCaseProvider;
    this.newTranslationsEventProvider = newTranslationsEventProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.backoffEventProvider = backoffEventProvider;
    this.messageQueueProvider = messageQueueProvider;
  }

  /**
   * The imported Provider and Provider are one type, so the first parameter is no different
   * from the rest.
   */
  public static LoginPresenterFactory create(
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<Translator> translatorProvider,
      Provider<LogInUseCase> logInUseCaseProvider,
      Provider<Authenticator> authenticatorProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<NewTranslationsUseCase> translationsUseCaseProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<BackoffEvent> backoffEventProvider,
      Provider<MessageQueueClient> messageQueueProvider) {
    // Passes arguments in the constructor's order. All eleven dependency types differ, so swapping
    // two arguments is a compile error rather than a silent mix-up.
    return new LoginPresenterFactory(provisionRepositoryProvider, sharedPrefsProvider, translatorProvider, logInUseCaseProvider, authenticatorProvider, languageRepositoryProvider, translationsUseCaseProvider, newTranslationsEventProvider, zenvotoHelperProvider, backoffEventProvider, messageQueueProvider);
  }

  public static LoginPresenter newInstance(ProvisionRepository provisionRepository,
      AppPreferences sharedPrefs, Translator translator, LogInUseCase logInUseCase,
      Authenticator authenticator, LanguageRepository languageRepository,
      NewTranslationsUseCase translationsUseCase, NewTranslationsEvent newTranslationsEvent,
      ZenvotoHelper zenvotoHelper, BackoffEvent backoffEvent, MessageQueueClient messageQueue) {
    // Each argument goes to the LoginPresenter constructor in the order it arrives. This method
    // keeps no state, so it can build presenters without a factory instance.
    return new LoginPresenter(provisionRepository, sharedPrefs, translator, logInUseCase, authenticator, languageRepository, translationsUseCase, newTranslationsEvent, zenvotoHelper, backoffEvent, messageQueue);
  }

  @Override
  public LoginPresenter get() {
    // Java evaluates arguments left to right, so the providers are called from
    // provisionRepositoryProvider through messageQueueProvider. If one throws, the later ones are
    // never asked and no presenter is built. Every call to get repeats all eleven lookups.
    return newInstance(provisionRepositoryProvider.get(), sharedPrefsProvider.get(), translatorProvider.get(), logInUseCaseProvider.get(), authenticatorProvider.get(), languageRepositoryProvider.get(), translationsUseCaseProvider.get(), newTranslationsEventProvider.get(), zenvotoHelperProvider.get(), backoffEventProvider.get(), messageQueueProvider.get());
  }
}
