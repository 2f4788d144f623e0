/*
 * Supplies CollectionViewModel instances from six injected providers. Each get() call pulls one
 * value from every provider and hands them to the static newInstance, which calls the view model
 * constructor. The create method is a static alternative to the constructor and stores the same
 * providers. No instance is cached, so whether two view models share a flow or service depends
 * only on what the providers return.
 */
package app.norvator.tv.norvator.tvapi.library.collection;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.stopmarker.TvApiService;
import app.di.translation.AssetLabelsMapper;
import app.seasonlabel.SeasonLabelProvider;

import java.util.Locale;

import kotlin.Unit;

import javax.inject.Provider;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class CollectionFactory implements Provider<CollectionViewModel> {
  /**
   * Each field holds a provider rather than a value, so values are resolved at get() time, not
   * when the factory is built.
   */
  private final Provider<TvApiService> transactionProvider;

  private final Provider<SharedFlow<Unit>> resumeProcessEventProvider;

  private final Provider<MutableSharedFlow<DeletableType>> _deletableEventProvider;

  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  private final Provider<AssetLabelsMapper> dataMapperProvider;

  private final Provider<SeasonLabelProvider> seriesVodSubtitleProvider;

  public CollectionFactory(Provider<TvApiService> transactionProvider,
      Provider<SharedFlow<Unit>> resumeProcessEventProvider,
      Provider<MutableSharedFlow<DeletableType>> _deletableEventProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<AssetLabelsMapper> dataMapperProvider,
      Provider<SeasonLabelProvider> seriesVodSubtitleProvider) {
    this.transactionProvider = transactionProvider;
    this.resumeProcessEventProvider = resumeProcessEventProvider;
    this._deletableEventProvider = _deletableEventProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
    this.dataMapperProvider = dataMapperProvider;
    this.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
  }

  public static CollectionFactory create(Provider<TvApiService> transactionProvider,
      Provider<SharedFlow<Unit>> resumeProcessEventProvider,
      Provider<MutableSharedFlow<DeletableType>> _deletableEventProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<AssetLabelsMapper> dataMapperProvider,
      Provider<SeasonLabelProvider> seriesVodSubtitleProvider) {
    return new CollectionFactory(transactionProvider, resumeProcessEventProvider, _deletableEventProvider, preferredLocaleProvider, dataMapperProvider, seriesVodSubtitleProvider);
  }

  /**
   * Lets callers build a view model from ready values without any providers; get() routes through
   * here so both paths share one constructor call.
   */
  public static CollectionViewModel newInstance(TvApiService transaction,
      SharedFlow<Unit> resumeProcessEvent, MutableSharedFlow<DeletableType> _deletableEvent,
      StateFlow<Locale> preferredLocale, AssetLabelsMapper dataMapper,
      SeasonLabelProvider seriesVodSubtitle) {
    return new CollectionViewModel(transaction, resumeProcessEvent, _deletableEvent, preferredLocale, dataMapper, seriesVodSubtitle);
  }

  @Override
  public CollectionViewModel get() {
    // Calls each provider's get() once per view model, left to right as written, matching the
    // constructor's parameter order.
    return newInstance(transactionProvider.get(), resumeProcessEventProvider.get(), _deletableEventProvider.get(), preferredLocaleProvider.get(), dataMapperProvider.get(), seriesVodSubtitleProvider.get());
  }
}
