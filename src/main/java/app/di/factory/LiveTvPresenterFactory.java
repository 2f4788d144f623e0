/*
 * Builds LiveTvPresenter objects by taking one value from each of nine injected providers and
 * passing them, in a fixed order, to the presenter's constructor. The providers are stored once,
 * through the constructor or create, and every call to get asks each of them again. Whether a
 * presenter shares dependencies with earlier ones therefore depends only on what those providers
 * return. newInstance runs the same construction when the caller already holds the resolved
 * values.
 */
package app.di.factory;

import app.di.module.AppPreferences;

import app.core.EpgController;

import kotlin.Unit;

import javax.inject.Provider;

import app.di3.Translator;

import app.stopmarker.TvApiService;

import favourites.FavouritesRepository;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlinx.coroutines.flow.SharedFlow;

import translations.NewTranslationsEvent;

/**
 * Implements the raw Provider type, and get narrows the return type to LiveTvPresenter, so callers
 * holding this class directly need no cast.
 */
public final class LiveTvPresenterFactory implements Provider {
  private final Provider<TvApiService> tvApiTransactionProvider;

  private final Provider<EpgController> epgControllerProvider;

  /**
   * Supplies a plain String that becomes the presenter's third constructor argument, so a provider
   * bound to a different String would be injected here without any type error.
   */
  private final Provider<String> livetvCollectionProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<SharedFlow<Unit>> processResumedEventProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<FavouritesRepository> favouritesManagerProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<NewTranslationsEvent> newTranslationsEventProvider;

  public LiveTvPresenterFactory(Provider<TvApiService> tvApiTransactionProvider,
      Provider<EpgController> epgControllerProvider,
      Provider<String> livetvCollectionProvider, Provider<Translator> translatorProvider,
      Provider<SharedFlow<Unit>> processResumedEventProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider) {
    this.tvApiTransactionProvider = tvApiTransactionProvider;
    this.epgControllerProvider = epgControllerProvider;
    this.livetvCollectionProvider = livetvCollectionProvider;
    this.translatorProvider = translatorProvider;
    this.processResumedEventProvider = processResumedEventProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.favouritesManagerProvider = favouritesManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.newTranslationsEventProvider = newTranslationsEventProvider;
  }

  /**
   * Only forwards to the constructor, so the argument order must match the constructor's exactly:
   * the two String-free provider types cannot catch a swap, but same-typed slots would.
   */
  public static LiveTvPresenterFactory create(Provider<TvApiService> tvApiTransactionProvider,
      Provider<EpgController> epgControllerProvider,
      Provider<String> livetvCollectionProvider, Provider<Translator> translatorProvider,
      Provider<SharedFlow<Unit>> processResumedEventProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider) {
    return new LiveTvPresenterFactory(tvApiTransactionProvider, epgControllerProvider, livetvCollectionProvider, translatorProvider, processResumedEventProvider, sharedPrefsProvider, favouritesManagerProvider, dispatcherProvider, newTranslationsEventProvider);
  }

  /**
   * Static and independent of the stored providers, so it can build a presenter from values
   * obtained elsewhere.
   */
  public static LiveTvPresenter newInstance(TvApiService tvApiTransaction,
      EpgController epgController, String livetvCollection, Translator translator,
      SharedFlow<Unit> processResumedEvent, AppPreferences sharedPrefs,
      FavouritesRepository favouritesManager, CoroutineDispatcher dispatcher,
      NewTranslationsEvent newTranslationsEvent) {
    return new LiveTvPresenter(tvApiTransaction, epgController, livetvCollection, translator, processResumedEvent, sharedPrefs, favouritesManager, dispatcher, newTranslationsEvent);
  }

  @Override
  public LiveTvPresenter get() {
    // Java evaluates these arguments left to right, so the providers are queried in field order;
    // if one throws, the later ones are never asked and no presenter is created.
    return newInstance(tvApiTransactionProvider.get(), epgControllerProvider.get(), livetvCollectionProvider.get(), translatorProvider.get(), processResumedEventProvider.get(), sharedPrefsProvider.get(), favouritesManagerProvider.get(), dispatcherProvider.get(), newTranslationsEventProvider.get());
  }
}
