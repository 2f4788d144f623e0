package app.core

import app.di.translation.AssetLabelsMapper
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import translations.NewTranslationsEvent
import app.stopmarker.TvApiService
import kotlinx.coroutines.CoroutineScope

/** The live programmes of the bouquet's channels, as the guide and the cast screen show them. */
class EpgController(
    private val tvapiTransaction: TvApiService,
    private val bouquetController: BouquetController,
    private val messageQueue: MessageQueueClient,
    private val dataMapper: AssetLabelsMapper,
    private val scope: CoroutineScope,
    private val newTranslationsEvent: NewTranslationsEvent
) {

    /** The bouquet's channels, each with the programme it plays now. */
    suspend fun loadBouquetChannels(): List<BouquetChannelModel> = bouquetController.loadBouquetChannels()
}
