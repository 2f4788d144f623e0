/*
 * Builds ChannelGuideViewModel instances for the dependency graph. The constructor and create
 * store thirteen providers without calling them. get() resolves each provider and hands the values
 * to provideChannelGuideViewModel, which calls the view model constructor. The factory keeps no
 * other state, so each get() yields a new view model; whether its dependencies are shared depends
 * on what the providers return.
 */
package app.tv.di;

import app.core.BouquetController;
import app.core.CacheController;
import app.core.EntitlementsRepository;
import app.core.EpgController;
import app.core.RecordingsController;
import app.di.module.AppPreferences;
import app.di.module.BroadcastIntentMap;
import app.di.translation.AssetLabelsProvider;
import app.stopmarker.TvApiService;
import favourites.FavouritesRepository;
import features.AppConfigProvider;
import kotlinx.coroutines.flow.StateFlow;
import java.util.Locale;
import javax.inject.Provider;
import npvr.NpvrManager;

/**
 * Supplies a new ChannelGuideViewModel on every get(). It wires thirteen dependencies: the API
 * service, the bouquet, EPG, recordings and cache controllers, entitlements, asset labels,
 * favourites, NPVR, app config, preferences, preferred locale and the broadcast intent map.
 */
public final class ChannelGuideViewModelFactory implements Provider<ChannelGuideViewModel> {
  /**
   * Supplies a TvApiService, the first constructor argument, despite the field's name.
   */
  private final Provider<TvApiService> tvApiTransactionProvider;

  private final Provider<BouquetController> bouquetControllerProvider;

  private final Provider<EpgController> epgControllerProvider;

  /**
   * Holds an EntitlementsRepository, passed as the fourth argument.
   */
  private final Provider<EntitlementsRepository> entitlementsControllerProvider;

  private final Provider<RecordingsController> recordingsControllerProvider;

  /**
   * This provider supplies a CacheController. The constructor position, not the field name,
   * decides which parameter it fills.
   */
  private final Provider<CacheController> remindersControllerProvider;

  private final Provider<AssetLabelsProvider> assetLabelsProvider;

  /**
   * Supplies a FavouritesRepository, passed as the eighth argument.
   */
  private final Provider<FavouritesRepository> favouritesManagerProvider;

  private final Provider<NpvrManager> npvrManagerProvider;

  /**
   * Supplies an AppConfigProvider, passed as the tenth argument.
   */
  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  /**
   * Resolved to the StateFlow object itself, the twelfth argument.
   */
  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  private final Provider<BroadcastIntentMap> broadcastIntentMapProvider;

  /**
   * Only stores the providers. No dependency is created until get() runs, so construction costs
   * nothing even when the graph behind the providers is large.
   */
  public ChannelGuideViewModelFactory(Provider<TvApiService> tvApiTransactionProvider,
      Provider<BouquetController> bouquetControllerProvider,
      Provider<EpgController> epgControllerProvider,
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<RecordingsController> recordingsControllerProvider,
      Provider<CacheController> remindersControllerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<NpvrManager> npvrManagerProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider) {
    // The providers are not checked for null. A null one fails only when get() calls it, with a
    // NullPointerException at that point.
    this.tvApiTransactionProvider = tvApiTransactionProvider;
    this.bouquetControllerProvider = bouquetControllerProvider;
    this.epgControllerProvider = epgControllerProvider;
    this.entitlementsControllerProvider = entitlementsControllerProvider;
    this.recordingsControllerProvider = recordingsControllerProvider;
    this.remindersControllerProvider = remindersControllerProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.favouritesManagerProvider = favouritesManagerProvider;
    this.npvrManagerProvider = npvrManagerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
    this.broadcastIntentMapProvider = broadcastIntentMapProvider;
  }

  /**
   * Same parameters and order as the constructor, and a new factory on each call. Generated graph
   * code can use this static entry instead of new.
   */
  public static ChannelGuideViewModelFactory create(Provider<TvApiService> tvApiTransactionProvider,
      Provider<BouquetController> bouquetControllerProvider,
      Provider<EpgController> epgControllerProvider,
      Provider<EntitlementsRepository> entitlementsControllerProvider,
      Provider<RecordingsController> recordingsControllerProvider,
      Provider<CacheController> remindersControllerProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<NpvrManager> npvrManagerProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider) {
    // Passes the providers straight through in their declared order. Swapping two of the same type
    // would compile and silently wire the wrong dependency.
    return new ChannelGuideViewModelFactory(tvApiTransactionProvider, bouquetControllerProvider, epgControllerProvider, entitlementsControllerProvider, recordingsControllerProvider, remindersControllerProvider, assetLabelsProvider, favouritesManagerProvider, npvrManagerProvider, flavorConstantsProvider, sharedPrefsProvider, preferredLocaleProvider, broadcastIntentMapProvider);
  }

  /**
   * The thirteen arguments go by position to the ChannelGuideViewModel constructor. An added or
   * reordered parameter must be carried through the fields, both constructors, create and get().
   */
  public static ChannelGuideViewModel provideChannelGuideViewModel(TvApiService tvApiTransaction,
      BouquetController bouquetController, EpgController epgController,
      EntitlementsRepository entitlementsController, RecordingsController recordingsController,
      CacheController remindersController, AssetLabelsProvider assetLabels,
      FavouritesRepository favouritesManager, NpvrManager npvrManager,
      AppConfigProvider flavorConstants, AppPreferences sharedPrefs,
      StateFlow<Locale> preferredLocale, BroadcastIntentMap broadcastIntentMap) {
    // Creates a new view model every time. Nothing here caches or reuses an earlier instance.
    return new ChannelGuideViewModel(tvApiTransaction, bouquetController, epgController, entitlementsController, recordingsController, remindersController, assetLabels, favouritesManager, npvrManager, flavorConstants, sharedPrefs, preferredLocale, broadcastIntentMap);
  }

  /**
   * The javax.inject.Provider contract: each request for a ChannelGuideViewModel ends here.
   */
  @Override
  public ChannelGuideViewModel get() {
    // All thirteen providers are resolved on each call, left to right. preferredLocale is passed
    // on as a flow rather than as a snapshot of its value.
    return provideChannelGuideViewModel(tvApiTransactionProvider.get(), bouquetControllerProvider.get(), epgControllerProvider.get(), entitlementsControllerProvider.get(), recordingsControllerProvider.get(), remindersControllerProvider.get(), assetLabelsProvider.get(), favouritesManagerProvider.get(), npvrManagerProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), preferredLocaleProvider.get(), broadcastIntentMapProvider.get());
  }
}
