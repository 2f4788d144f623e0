/*
 * Wires the five inputs of AssetLabelsProvider by holding a Provider for each and resolving them
 * only in get(). AssetLabelsProvider starts an eager stateIn in the scope it receives, so each
 * get() here starts another collecting rules flow in that scope. The number of get() calls
 * therefore decides how many rule flows run.
 */
package app.di.translation;

import app.core.EntitlementsRepository;

import app.di.module.AppPreferences;

import app.di3.Translator;

import translations.NewTranslationsEvent;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Creates a new AssetLabelsProvider per get(). The five providers are read in this order:
 * translator, preferences, event, entitlements, scope.
 */
public final class AssetLabelsProviderFactory implements Provider<AssetLabelsProvider> {
  private final Provider<Translator> translatorProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<NewTranslationsEvent> newTranslationsEventProvider;

  /**
   * Its entitlements flow is one of the three inputs whose changes rebuild the label rules.
   */
  private final Provider<EntitlementsRepository> entitlementsControllerProvider;

  /**
   * This scope keeps the rules flow collecting. Once it is cancelled the rules stop updating and
   * keep their last value.
   */
  private final Provider<CoroutineScope> scopeProvider;

  public AssetLabelsProviderFactory(
      Provider<Translator> translatorProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider,
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.translatorProvider = translatorProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.newTranslationsEventProvider = newTranslationsEventProvider;
    this.entitlementsControllerProvider = entitlementsControllerProvider;
    this.scopeProvider = scopeProvider;
  }

  public static AssetLabelsProviderFactory create(
      Provider<Translator> translatorProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider,
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AssetLabelsProviderFactory(
        translatorProvider,
        sharedPrefsProvider,
        newTranslationsEventProvider,
        entitlementsControllerProvider,
        scopeProvider);
  }

  /**
   * Argument order must match the AssetLabelsProvider constructor. The
   * entitlementsControllerProvider field feeds the EntitlementsRepository parameter.
   */
  public static AssetLabelsProvider newInstance(
      Translator translator,
      AppPreferences sharedPrefs,
      NewTranslationsEvent newTranslationsEvent,
      EntitlementsRepository entitlementsRepository,
      CoroutineScope scope) {
    return new AssetLabelsProvider(
        translator, sharedPrefs, newTranslationsEvent, entitlementsRepository, scope);
  }

  @Override
  public AssetLabelsProvider get() {
    // The arguments are resolved left to right before the constructor runs, and resolving one may
    // build that dependency first. Collection of the rules begins as soon as the constructor
    // returns.
    return newInstance(
        translatorProvider.get(),
        sharedPrefsProvider.get(),
        newTranslationsEventProvider.get(),
        entitlementsControllerProvider.get(),
        scopeProvider.get());
  }
}
