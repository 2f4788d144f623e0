/*
 * Creates a main-thread coroutine scope and a StatisticsController that runs in whatever scope it
 * is given.
 */
package app.player.di

import app.core.BouquetController
import app.di.module.AppPreferences
import app.messagequeue.MessageQueueClient
import common.ApiVariants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import player.ads.StatisticsController

class ScopeModule {

    /**
     * SupervisorJob keeps one failing child from cancelling the scope or its siblings; nothing
     * here cancels the scope, so its owner must.
     */
    fun createScope(): CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun createStatisticsController(
        messageQueue: MessageQueueClient,
        sharedPrefs: AppPreferences,
        scope: CoroutineScope,
        msqBouquetController: BouquetController,
        debugViewAdapter: ApiVariants
    ) = StatisticsController(messageQueue, sharedPrefs, scope, msqBouquetController, debugViewAdapter)

    companion object {}
}
