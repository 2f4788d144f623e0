/*
 * Builds a TimeLabelProvider from a Translator and the preferred-locale StateFlow. Each get()
 * resolves both providers again and constructs a new instance, and nothing is cached between
 * calls.
 */
package app.di.translation;

import app.di3.Translator;

import java.util.Locale;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Yields a TimeLabelProvider. The preferred locale arrives wrapped in StateFlow and is
 * handed on as is.
 */
public final class TimeLabelProviderFactory implements Provider<TimeLabelProvider> {
  private final Provider<Translator> translatorProvider;

  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  public TimeLabelProviderFactory(
      Provider<Translator> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    this.translatorProvider = translatorProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
  }

  public static TimeLabelProviderFactory create(
      Provider<Translator> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    return new TimeLabelProviderFactory(translatorProvider, preferredLocaleProvider);
  }

  /**
   * Lets callers build a TimeLabelProvider directly from values they have already resolved,
   * bypassing the providers.
   */
  public static TimeLabelProvider newInstance(
      Translator translator,
      StateFlow<Locale> preferredLocale) {
    return new TimeLabelProvider(translator, preferredLocale);
  }

  @Override
  public TimeLabelProvider get() {
    // The translator is resolved before the locale flow. If either provider throws, no
    // TimeLabelProvider is created.
    return newInstance(translatorProvider.get(), preferredLocaleProvider.get());
  }
}
