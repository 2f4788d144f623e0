package app.di.factory;

import app.di.module.AppPreferences;

import app.core.EpgController;

import kotlin.Unit;

import le.a_2;

import app.di3.Translator;

import app.stopmarker.TvApiService;

import favourites.FavouritesRepository;

import ue.h0_2;

import xe.h_2;

import translations.NewTranslationsEvent;

/**
 * Holds providers rather than their values, so nothing is resolved until get() is called, and each
 * call returns a fresh LiveTvPresenter.
 */
public final class LiveTvPresenterFactory implements a_2 {
  private final a_2<TvApiService> tvApiTransactionProvider;

  private final a_2<EpgController> epgControllerProvider;

  /**
   * The collection is a plain String, so only the provider wired in here decides its value, and
   * passing any other String provider would still compile.
   */
  private final a_2<String> livetvCollectionProvider;

  private final a_2<Translator> translatorProvider;

  private final a_2<h_2<Unit>> processResumedEventProvider;

  private final a_2<AppPreferences> sharedPrefsProvider;

  private final a_2<FavouritesRepository> favouritesManagerProvider;

  private final a_2<h0_2> dispatcherProvider;

  private final a_2<NewTranslationsEvent> newTranslationsEventProvider;

  public LiveTvPresenterFactory(a_2<TvApiService> tvApiTransactionProvider,
      a_2<EpgController> epgControllerProvider,
      a_2<String> livetvCollectionProvider, a_2<Translator> translatorProvider,
      a_2<h_2<Unit>> processResumedEventProvider,
      a_2<AppPreferences> sharedPrefsProvider,
      a_2<FavouritesRepository> favouritesManagerProvider,
      a_2<h0_2> dispatcherProvider,
      a_2<NewTranslationsEvent> newTranslationsEventProvider) {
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

  public static LiveTvPresenterFactory create(a_2<TvApiService> tvApiTransactionProvider,
      a_2<EpgController> epgControllerProvider,
      a_2<String> livetvCollectionProvider, a_2<Translator> translatorProvider,
      a_2<h_2<Unit>> processResumedEventProvider,
      a_2<AppPreferences> sharedPrefsProvider,
      a_2<FavouritesRepository> favouritesManagerProvider,
      a_2<h0_2> dispatcherProvider,
      a_2<NewTranslationsEvent> newTranslationsEventProvider) {
    return new LiveTvPresenterFactory(tvApiTransactionProvider, epgControllerProvider, livetvCollectionProvider, translatorProvider, processResumedEventProvider, sharedPrefsProvider, favouritesManagerProvider, dispatcherProvider, newTranslationsEventProvider);
  }

  /**
   * Arguments go to LiveTvPresenter in the same order as its parameters; adding a dependency means
   * changing the fields, the constructor, create, this method and get() together.
   */
  public static LiveTvPresenter newInstance(TvApiService tvApiTransaction,
      EpgController epgController, String livetvCollection, Translator translator,
      h_2<Unit> processResumedEvent, AppPreferences sharedPrefs,
      FavouritesRepository favouritesManager, h0_2 dispatcher,
      NewTranslationsEvent newTranslationsEvent) {
    return new LiveTvPresenter(tvApiTransaction, epgController, livetvCollection, translator, processResumedEvent, sharedPrefs, favouritesManager, dispatcher, newTranslationsEvent);
  }

  @Override
  public LiveTvPresenter get() {
    // All nine providers are read on every call, so two presenters share a dependency, such as the
    // dispatcher, only when its provider returns the same object.
    return newInstance(tvApiTransactionProvider.get(), epgControllerProvider.get(), livetvCollectionProvider.get(), translatorProvider.get(), processResumedEventProvider.get(), sharedPrefsProvider.get(), favouritesManagerProvider.get(), dispatcherProvider.get(), newTranslationsEventProvider.get());
  }
}
