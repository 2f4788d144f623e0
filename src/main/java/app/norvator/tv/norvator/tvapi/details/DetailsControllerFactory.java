/*
 * Assembles the TV API details view model from a long list of dependencies. The constructor only
 * stores one provider per dependency; get() asks every provider for its value and passes the
 * results positionally through newInstance into the TvApiDetailsViewModel constructor. Nothing is
 * cached here, so each get() builds a fresh view model, while the providers passed in decide
 * whether its collaborators are fresh or shared. The constructor, create, newInstance and get all
 * list the dependencies in one fixed order, and that order alone ties each provider to its
 * constructor parameter.
 */
package app.norvator.tv.norvator.tvapi.details;

import android.net.ConnectivityManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.exoplayer.ExoPlayer;

import events.DownloadNotificationEvent;
import events.DownloadProgressEvent;
import events.DownloadStateEvent;
import bandwidth.TransferBandwidthMeter;

import app.bookmark.BookmarkManager;
import app.cast.ui.StopMarkerFlowDelegate;
import app.core.CacheController;
import app.core.MarkersController;
import app.core.RecordingsController;
import app.deals.RentInteractor;
import app.di.core.AssetDataCollector;
import app.di.core.CurrentAssetFlow;
import app.di.module.AppPreferences;
import app.di.module.BroadcastIntentMap;
import app.di.translation.AssetLabelsMapper;
import app.di3.PermissionManager;
import app.di3.Translator;
import app.messagequeue.MessageQueueClient;
import app.vallenor.NorvaRenChecker;
import app.session.RemovedMemberUseCase;
import app.norvator.tv.norvator.model.player.MediaParametersFactory;
import app.norvator.tv.norvator.model.tvapi.DeletableType;
import app.stopmarker.TvApiService;

import cast2.CastViewRepository;

import downloads.DownloadStreamUseCase;
import drm.DownloadsUseCase;
import drm.PauseDownloadUseCase;
import drm.RemoveDownloadUseCase;
import drm.RenewLicenseUseCase;
import drm.ResumeDownloadUseCase;

import zenvoto.ZenvotoHelper;

import features.AppConfigProvider;

import kotlin.Unit;

import javax.inject.Provider;

import rows.RowsManager;

import npvr.NpvrManager;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class DetailsControllerFactory implements Provider {
  /**
   * First argument of the view model constructor. The fields are read in declaration order in
   * get(), so a field's position in this list equals its parameter position in newInstance.
   */
  private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  private final Provider<NotificationManagerCompat> notificationManagerProvider;

  private final Provider<RentInteractor> rentManagerProvider;

  private final Provider<ZenvotoHelper> zenvotoHelperProvider;

  /**
   * Typed as TvApiService and passed as the eighth argument, the one newInstance calls
   * transaction.
   */
  private final Provider<TvApiService> transactionProvider;

  /**
   * Ninth argument. It shares the String type with episodeCollectionProvider, the tenth. Swapping
   * the two in any of the four parameter lists still compiles, but the view model then gets the
   * related collection where it expects the episode one.
   */
  private final Provider<String> relatedCollectionProvider;

  private final Provider<String> episodeCollectionProvider;

  private final Provider<CastViewRepository> castDevicesRepositoryProvider;

  private final Provider<BookmarkManager> bookmarkManagerProvider;

  private final Provider<RecordingsController> recordingsControllerProvider;

  /**
   * Typed CacheController yet passed as the fourteenth argument, named remindersController; the
   * binding is made by position, not by type or name.
   */
  private final Provider<CacheController> remindersControllerProvider;

  private final Provider<MarkersController> markersControllerProvider;

  /**
   * Sixteenth argument. relatedRowsManagerProvider, the seventeenth, has the same RowsManager
   * type, so the positional trap of the two collection strings applies here too.
   */
  private final Provider<RowsManager> episodeRowsManagerProvider;

  private final Provider<RowsManager> relatedRowsManagerProvider;

  /**
   * A Flow of Unit carries no payload; each emission only signals that a reload event occurred.
   */
  private final Provider<Flow<Unit>> reloadEventProvider;

  private final Provider<AssetDataCollector> assetDataCollectorProvider;

  /**
   * Whether two view models share one ExoPlayer depends on what this provider returns on each
   * get(), not on this factory.
   */
  private final Provider<ExoPlayer> playerProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<TransferBandwidthMeter> bandwidthMeterProvider;

  private final Provider<NorvaRenChecker> norvaRenCheckerProvider;

  private final Provider<AssetLabelsMapper> dataMapperProvider;

  /**
   * The six download-related providers from here through fetchDownloadsUseCaseProvider fill
   * arguments 25 to 30 in this order. Each has a distinct type, so a mix-up among them fails to
   * compile instead of passing silently.
   */
  private final Provider<DownloadStreamUseCase> downloadStreamUseCaseProvider;

  private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;

  private final Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider;

  private final Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;

  private final Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider;

  private final Provider<DownloadsUseCase> fetchDownloadsUseCaseProvider;

  private final Provider<LifecycleOwner> appLifecycleOwnerProvider;

  private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;

  /**
   * Only this field and _downloadNotificationEventProvider carry a leading underscore. The
   * constructor fills them from parameters without it, and get() passes them as the 33rd and 35th
   * arguments, around downloadProgressEventProvider at 34th.
   */
  private final Provider<DownloadStateEvent> _downloadStateEventProvider;

  private final Provider<DownloadProgressEvent> downloadProgressEventProvider;

  private final Provider<DownloadNotificationEvent> _downloadNotificationEventProvider;

  /**
   * Typed AppConfigProvider under the same name as in MigrationViewModelFactory; here it fills the
   * 36th argument.
   */
  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<StopMarkerFlowDelegate> castStopMarkerEventProvider;

  /**
   * The view model receives the mutable flow type, so it can emit into the flow as well as collect
   * from it. If the provider hands the same instance elsewhere, other holders see those emissions.
   */
  private final Provider<MutableSharedFlow<DeletableType>> deletableEventProvider;

  private final Provider<MessageQueueClient> messageQueueProvider;

  private final Provider<NpvrManager> npvrManagerProvider;

  private final Provider<BroadcastIntentMap> broadcastIntentMapProvider;

  /**
   * Supplies a WatchButtonResolver, the same type WatchButtonResolverFactory builds.
   */
  private final Provider<WatchButtonResolver> watchButtonResolverProvider;

  /**
   * Final argument, passed to newInstance as pipCloseEvent with type CurrentAssetFlow.
   */
  private final Provider<CurrentAssetFlow> pipCloseEventProvider;

  /**
   * Stores each provider without calling it or checking it for null, so building the factory never
   * triggers dependency creation. A null provider fails only at its own get() call inside get().
   */
  public DetailsControllerFactory(Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<Translator> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<NotificationManagerCompat> notificationManagerProvider,
      Provider<RentInteractor> rentManagerProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider, Provider<TvApiService> transactionProvider,
      Provider<String> relatedCollectionProvider, Provider<String> episodeCollectionProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<RecordingsController> recordingsControllerProvider,
      Provider<CacheController> remindersControllerProvider,
      Provider<MarkersController> markersControllerProvider,
      Provider<RowsManager> episodeRowsManagerProvider,
      Provider<RowsManager> relatedRowsManagerProvider, Provider<Flow<Unit>> reloadEventProvider,
      Provider<AssetDataCollector> assetDataCollectorProvider, Provider<ExoPlayer> playerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<TransferBandwidthMeter> bandwidthMeterProvider,
      Provider<NorvaRenChecker> norvaRenCheckerProvider,
      Provider<AssetLabelsMapper> dataMapperProvider,
      Provider<DownloadStreamUseCase> downloadStreamUseCaseProvider,
      Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
      Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
      Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      Provider<DownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<LifecycleOwner> appLifecycleOwnerProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<DownloadStateEvent> downloadStateEventProvider,
      Provider<DownloadProgressEvent> downloadProgressEventProvider,
      Provider<DownloadNotificationEvent> downloadNotificationEventProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<StopMarkerFlowDelegate> castStopMarkerEventProvider,
      Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
      Provider<MessageQueueClient> messageQueueProvider,
      Provider<NpvrManager> npvrManagerProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider,
      Provider<WatchButtonResolver> watchButtonResolverProvider,
      Provider<CurrentAssetFlow> pipCloseEventProvider) {
    // Assignments follow the parameter order; each stores the provider itself, not a value
    // obtained from it.
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.rentManagerProvider = rentManagerProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.transactionProvider = transactionProvider;
    // These two assignments take same-typed String providers, so exchanging them compiles
    // silently; the same holds for the two RowsManager assignments below.
    this.relatedCollectionProvider = relatedCollectionProvider;
    this.episodeCollectionProvider = episodeCollectionProvider;
    this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.recordingsControllerProvider = recordingsControllerProvider;
    this.remindersControllerProvider = remindersControllerProvider;
    this.markersControllerProvider = markersControllerProvider;
    this.episodeRowsManagerProvider = episodeRowsManagerProvider;
    this.relatedRowsManagerProvider = relatedRowsManagerProvider;
    this.reloadEventProvider = reloadEventProvider;
    this.assetDataCollectorProvider = assetDataCollectorProvider;
    this.playerProvider = playerProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.bandwidthMeterProvider = bandwidthMeterProvider;
    this.norvaRenCheckerProvider = norvaRenCheckerProvider;
    this.dataMapperProvider = dataMapperProvider;
    this.downloadStreamUseCaseProvider = downloadStreamUseCaseProvider;
    this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
    this.removeDownloadUseCaseProvider = removeDownloadUseCaseProvider;
    this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
    this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
    this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
    this.appLifecycleOwnerProvider = appLifecycleOwnerProvider;
    this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
    // The parameter name lacks the underscore the field carries, but the value is the same
    // provider object.
    this._downloadStateEventProvider = downloadStateEventProvider;
    this.downloadProgressEventProvider = downloadProgressEventProvider;
    this._downloadNotificationEventProvider = downloadNotificationEventProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.castStopMarkerEventProvider = castStopMarkerEventProvider;
    this.deletableEventProvider = deletableEventProvider;
    this.messageQueueProvider = messageQueueProvider;
    this.npvrManagerProvider = npvrManagerProvider;
    this.broadcastIntentMapProvider = broadcastIntentMapProvider;
    this.watchButtonResolverProvider = watchButtonResolverProvider;
    // All fields are final, so once the constructor returns, the providers this factory reads
    // cannot be replaced.
    this.pipCloseEventProvider = pipCloseEventProvider;
  }

  /**
   * Same parameters in the same order as the constructor. Each call returns a new factory, so
   * several view models share one set of providers only when callers reuse one factory and call
   * get() on it repeatedly.
   */
  public static DetailsControllerFactory create(
      Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<Translator> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<NotificationManagerCompat> notificationManagerProvider,
      Provider<RentInteractor> rentManagerProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider, Provider<TvApiService> transactionProvider,
      Provider<String> relatedCollectionProvider, Provider<String> episodeCollectionProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<RecordingsController> recordingsControllerProvider,
      Provider<CacheController> remindersControllerProvider,
      Provider<MarkersController> markersControllerProvider,
      Provider<RowsManager> episodeRowsManagerProvider,
      Provider<RowsManager> relatedRowsManagerProvider, Provider<Flow<Unit>> reloadEventProvider,
      Provider<AssetDataCollector> assetDataCollectorProvider, Provider<ExoPlayer> playerProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<TransferBandwidthMeter> bandwidthMeterProvider,
      Provider<NorvaRenChecker> norvaRenCheckerProvider,
      Provider<AssetLabelsMapper> dataMapperProvider,
      Provider<DownloadStreamUseCase> downloadStreamUseCaseProvider,
      Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
      Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
      Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      Provider<DownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<LifecycleOwner> appLifecycleOwnerProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<DownloadStateEvent> downloadStateEventProvider,
      Provider<DownloadProgressEvent> downloadProgressEventProvider,
      Provider<DownloadNotificationEvent> downloadNotificationEventProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<StopMarkerFlowDelegate> castStopMarkerEventProvider,
      Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
      Provider<MessageQueueClient> messageQueueProvider,
      Provider<NpvrManager> npvrManagerProvider,
      Provider<BroadcastIntentMap> broadcastIntentMapProvider,
      Provider<WatchButtonResolver> watchButtonResolverProvider,
      Provider<CurrentAssetFlow> pipCloseEventProvider) {
    // Forwards every parameter unchanged to the constructor; the order here must stay in step with
    // the constructor's list, or same-typed slots would be filled crosswise without a compile
    // error.
    return new DetailsControllerFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, notificationManagerProvider, rentManagerProvider, zenvotoHelperProvider, transactionProvider, relatedCollectionProvider, episodeCollectionProvider, castDevicesRepositoryProvider, bookmarkManagerProvider, recordingsControllerProvider, remindersControllerProvider, markersControllerProvider, episodeRowsManagerProvider, relatedRowsManagerProvider, reloadEventProvider, assetDataCollectorProvider, playerProvider, connectivityManagerProvider, bandwidthMeterProvider, norvaRenCheckerProvider, dataMapperProvider, downloadStreamUseCaseProvider, pauseDownloadUseCaseProvider, removeDownloadUseCaseProvider, resumeDownloadUseCaseProvider, renewLicenseUseCaseProvider, fetchDownloadsUseCaseProvider, appLifecycleOwnerProvider, mediaParametersFactoryProvider, downloadStateEventProvider, downloadProgressEventProvider, downloadNotificationEventProvider, flavorConstantsProvider, castStopMarkerEventProvider, deletableEventProvider, messageQueueProvider, npvrManagerProvider, broadcastIntentMapProvider, watchButtonResolverProvider, pipCloseEventProvider);
  }

  /**
   * Builds the view model from ready instances without touching any provider, so a caller that
   * already holds the objects can supply them directly. The parameter list mirrors the provider
   * fields one for one.
   */
  public static TvApiDetailsViewModel newInstance(RemovedMemberUseCase removedMemberUseCase,
      Translator translator, PermissionManager permissionManager, AppPreferences sharedPrefs,
      NotificationManagerCompat notificationManager, RentInteractor rentManager,
      ZenvotoHelper zenvotoHelper, TvApiService transaction, String relatedCollection,
      String episodeCollection, CastViewRepository castDevicesRepository,
      BookmarkManager bookmarkManager, RecordingsController recordingsController,
      CacheController remindersController, MarkersController markersController,
      RowsManager episodeRowsManager, RowsManager relatedRowsManager, Flow<Unit> reloadEvent,
      AssetDataCollector assetDataCollector, ExoPlayer player,
      ConnectivityManager connectivityManager, TransferBandwidthMeter bandwidthMeter,
      NorvaRenChecker norvaRenChecker, AssetLabelsMapper dataMapper,
      DownloadStreamUseCase downloadStreamUseCase, PauseDownloadUseCase pauseDownloadUseCase,
      RemoveDownloadUseCase removeDownloadUseCase, ResumeDownloadUseCase resumeDownloadUseCase,
      RenewLicenseUseCase renewLicenseUseCase, DownloadsUseCase fetchDownloadsUseCase,
      LifecycleOwner appLifecycleOwner, MediaParametersFactory mediaParametersFactory,
      DownloadStateEvent downloadStateEvent, DownloadProgressEvent downloadProgressEvent,
      DownloadNotificationEvent downloadNotificationEvent, AppConfigProvider flavorConstants,
      StopMarkerFlowDelegate castStopMarkerEvent, MutableSharedFlow<DeletableType> deletableEvent,
      MessageQueueClient messageQueue, NpvrManager npvrManager, BroadcastIntentMap broadcastIntentMap,
      WatchButtonResolver watchButtonResolver, CurrentAssetFlow pipCloseEvent) {
    // Forwards every argument unchanged and in the same order. Nothing is validated here, so a
    // null reaches the view model constructor as is.
    return new TvApiDetailsViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, notificationManager, rentManager, zenvotoHelper, transaction, relatedCollection, episodeCollection, castDevicesRepository, bookmarkManager, recordingsController, remindersController, markersController, episodeRowsManager, relatedRowsManager, reloadEvent, assetDataCollector, player, connectivityManager, bandwidthMeter, norvaRenChecker, dataMapper, downloadStreamUseCase, pauseDownloadUseCase, removeDownloadUseCase, resumeDownloadUseCase, renewLicenseUseCase, fetchDownloadsUseCase, appLifecycleOwner, mediaParametersFactory, downloadStateEvent, downloadProgressEvent, downloadNotificationEvent, flavorConstants, castStopMarkerEvent, deletableEvent, messageQueue, npvrManager, broadcastIntentMap, watchButtonResolver, pipCloseEvent);
  }

  @Override
  public TvApiDetailsViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in declaration order,
    // removedMemberUseCaseProvider first and pipCloseEventProvider last. If, say, playerProvider,
    // the 20th, throws, the first 19 providers have already produced values that are then dropped,
    // and the remaining 23 are never called.
    return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), notificationManagerProvider.get(), rentManagerProvider.get(), zenvotoHelperProvider.get(), transactionProvider.get(), relatedCollectionProvider.get(), episodeCollectionProvider.get(), castDevicesRepositoryProvider.get(), bookmarkManagerProvider.get(), recordingsControllerProvider.get(), remindersControllerProvider.get(), markersControllerProvider.get(), episodeRowsManagerProvider.get(), relatedRowsManagerProvider.get(), reloadEventProvider.get(), assetDataCollectorProvider.get(), playerProvider.get(), connectivityManagerProvider.get(), bandwidthMeterProvider.get(), norvaRenCheckerProvider.get(), dataMapperProvider.get(), downloadStreamUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), removeDownloadUseCaseProvider.get(), resumeDownloadUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), fetchDownloadsUseCaseProvider.get(), appLifecycleOwnerProvider.get(), mediaParametersFactoryProvider.get(), _downloadStateEventProvider.get(), downloadProgressEventProvider.get(), _downloadNotificationEventProvider.get(), flavorConstantsProvider.get(), castStopMarkerEventProvider.get(), deletableEventProvider.get(), messageQueueProvider.get(), npvrManagerProvider.get(), broadcastIntentMapProvider.get(), watchButtonResolverProvider.get(), pipCloseEventProvider.get());
  }
}
