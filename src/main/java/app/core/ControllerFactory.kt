/*
 * Builds controllers and repositories by handing each function's arguments straight to one
 * constructor; the factory holds no state, so every call creates a new instance. Some products
 * feed others: an EntitlementsRepository goes into createBouquetController and a BouquetController
 * into createEpgController, so callers must build entitlements first, then bouquet, then EPG.
 */
package app.core

import app.di.module.AppPreferences
import app.di.module.BroadcastIntentMap
import app.di.translation.AssetLabelsMapper
import app.di3.AppComponent
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.stopmarker.StopMarkerRepository
import app.stopmarker.TvApiService
import translations.NewTranslationsEvent
import app.ui.navbar.SystemPropertiesMerger
import cache.CacheRegistry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
 * Every factory takes a CoroutineScope and passes it through to the constructor it calls.
 */
class ControllerFactory {

    /**
     * Needs an existing EntitlementsRepository; the dispatcher is forwarded separately from the
     * scope, and all arguments keep their signature order.
     */
    fun createBouquetController(tvapiTransaction: TvApiService,
                                messageQueue: MessageQueueClient,
                                entitlementsController: EntitlementsRepository,
                                scope: CoroutineScope,
                                sharedPrefs: AppPreferences,
                                dispatcher: CoroutineDispatcher,
                                cacheCleaner: CacheRegistry
    ): BouquetController =
            BouquetController(tvapiTransaction, messageQueue, entitlementsController, scope, sharedPrefs, dispatcher, cacheCleaner)

    /**
     * Needs a BouquetController from createBouquetController; it is the only factory here that
     * takes neither preferences nor a cache registry.
     */
    fun createEpgController(tvapiTransaction: TvApiService,
                                     bouquetController: BouquetController,
                                     messageQueue: MessageQueueClient,
                                     dataMapper: AssetLabelsMapper,
                                     scope: CoroutineScope,
                                     newTranslationsEvent: NewTranslationsEvent
    ): EpgController =
            EpgController(tvapiTransaction, bouquetController, messageQueue, dataMapper, scope, newTranslationsEvent)

    /**
     * The constructor receives dataProvider and broadcastIntentMap before cacheCleaner, unlike
     * this signature, so any change to either parameter list must keep the mapping by name.
     */
    fun createEntitlementsRepository(tvapiTransaction: TvApiService,
                                  messageQueue: MessageQueueClient,
                                  scope: CoroutineScope,
                                  sharedPrefs: AppPreferences,
                                  cacheCleaner: CacheRegistry,
                                  dataProvider: AppComponent,
                                  broadcastIntentMap: BroadcastIntentMap
    ): EntitlementsRepository =
            EntitlementsRepository(tvapiTransaction, messageQueue, scope, sharedPrefs, dataProvider, broadcastIntentMap, cacheCleaner)

    /**
     * Takes a StopMarkerRepository rather than the TvApiService the other factories use, and
     * returns a MarkersController.
     */
    fun createStopMarkerController(tvapiStopMarkerTransaction: StopMarkerRepository,
                                   messageQueue: MessageQueueClient,
                                   scope: CoroutineScope,
                                   sharedPrefs: AppPreferences,
                                   cacheCleaner: CacheRegistry
    ): MarkersController =
            MarkersController(tvapiStopMarkerTransaction, messageQueue, scope, sharedPrefs, cacheCleaner)

    /**
     * Arguments are reordered on the way in: sharedPrefs moves up after scope, followed by
     * versionCode, resumeProcessEvent and dispatcher; no cache registry is taken.
     */
    fun createProvisionController(transaction: TvApiService,
                                  messageQueue: MessageQueueClient,
                                  systemPropertiesMerger: SystemPropertiesMerger,
                                  provisionRepository: ProvisionRepository,
                                  scope: CoroutineScope,
                                  resumeProcessEvent: SharedFlow<Unit>,
                                  dispatcher: CoroutineDispatcher,
                                  versionCode: Int,
                                  sharedPrefs: AppPreferences
    ): ProvisionController =
            ProvisionController(transaction, messageQueue, systemPropertiesMerger, provisionRepository, scope, sharedPrefs,
                    versionCode, resumeProcessEvent, dispatcher)

    /**
     * Forwards its five arguments in signature order, with cacheCleaner before sharedPrefs.
     */
    fun createRecordingsController(tvapiTransaction: TvApiService,
                             messageQueue: MessageQueueClient,
                             scope: CoroutineScope,
                             cacheCleaner: CacheRegistry,
                             sharedPrefs: AppPreferences
    ): RecordingsController =
            RecordingsController(tvapiTransaction, messageQueue, scope, cacheCleaner, sharedPrefs)

    /**
     * Same inputs and order as createRecordingsController, yielding a CacheController.
     */
    fun createCacheController(tvapiTransaction: TvApiService,
                              messageQueue: MessageQueueClient,
                              scope: CoroutineScope,
                              cacheCleaner: CacheRegistry,
                              sharedPrefs: AppPreferences
    ): CacheController =
            CacheController(tvapiTransaction, messageQueue, scope, cacheCleaner, sharedPrefs)
}
