package app.di3

import app.core.BouquetController
import app.norvator.tv.norvator.model.tvapi.ShortChannel

/**
 * The app-wide objects of the [DataProvider], with what the UI reads of them without suspending:
 * the bouquet's channels as last loaded.
 */
class AppData(
    dataProvider: DataProvider,
    private val bouquetController: BouquetController,
) : DataProvider by dataProvider {

    /** The channel of [channelId] in the loaded bouquet; null when unknown or not loaded yet. */
    fun getChannel(channelId: String): ShortChannel? = bouquetController.loadedChannel(channelId)
}
