package app.norvator.tv.norvator.tvapi.library.collection;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.stopmarker.TvApiService;
import app.di.translation.AssetLabelsMapper;
import app.seasonlabel.SeasonLabelProvider;

import java.util.Locale;

import kotlin.Unit;

import le.a_2;
import xe.h_2;
import xe.m0_2;
import xe.x_2;

/**
 * Builds a CollectionViewModel from six providers. Each get call asks every provider again, so
 * nothing is cached between calls.
 */
public final class CollectionFactory implements a_2<CollectionViewModel> {
  private final a_2<TvApiService> transactionProvider;

  private final a_2<h_2<Unit>> resumeProcessEventProvider;

  private final a_2<x_2<DeletableType>> _deletableEventProvider;

  private final a_2<m0_2<Locale>> preferredLocaleProvider;

  private final a_2<AssetLabelsMapper> dataMapperProvider;

  private final a_2<SeasonLabelProvider> seriesVodSubtitleProvider;

  public CollectionFactory(a_2<TvApiService> transactionProvider,
      a_2<h_2<Unit>> resumeProcessEventProvider,
      a_2<x_2<DeletableType>> _deletableEventProvider,
      a_2<m0_2<Locale>> preferredLocaleProvider,
      a_2<AssetLabelsMapper> dataMapperProvider,
      a_2<SeasonLabelProvider> seriesVodSubtitleProvider) {
    this.transactionProvider = transactionProvider;
    this.resumeProcessEventProvider = resumeProcessEventProvider;
    this._deletableEventProvider = _deletableEventProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
    this.dataMapperProvider = dataMapperProvider;
    this.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
  }

  /**
   * Static counterpart of the constructor. Arguments must keep the constructor's order.
   */
  public static CollectionFactory create(a_2<TvApiService> transactionProvider,
      a_2<h_2<Unit>> resumeProcessEventProvider,
      a_2<x_2<DeletableType>> _deletableEventProvider,
      a_2<m0_2<Locale>> preferredLocaleProvider,
      a_2<AssetLabelsMapper> dataMapperProvider,
      a_2<SeasonLabelProvider> seriesVodSubtitleProvider) {
    return new CollectionFactory(transactionProvider, resumeProcessEventProvider, _deletableEventProvider, preferredLocaleProvider, dataMapperProvider, seriesVodSubtitleProvider);
  }

  /**
   * Builds the view model from values that are already resolved, bypassing the providers. Argument
   * order follows the CollectionViewModel constructor.
   */
  public static CollectionViewModel newInstance(TvApiService transaction,
      h_2<Unit> resumeProcessEvent, x_2<DeletableType> _deletableEvent,
      m0_2<Locale> preferredLocale, AssetLabelsMapper dataMapper,
      SeasonLabelProvider seriesVodSubtitle) {
    return new CollectionViewModel(transaction, resumeProcessEvent, _deletableEvent, preferredLocale, dataMapper, seriesVodSubtitle);
  }

  @Override
  public CollectionViewModel get() {
    // Providers are queried in field order, and each call returns a new view model.
    return newInstance(transactionProvider.get(), resumeProcessEventProvider.get(), _deletableEventProvider.get(), preferredLocaleProvider.get(), dataMapperProvider.get(), seriesVodSubtitleProvider.get());
  }
}
