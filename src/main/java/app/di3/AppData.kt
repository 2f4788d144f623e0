package app.di3

import app.core.BouquetController
import app.norvator.tv.norvator.model.tvapi.ShortChannel

/**
 * The app-wide data the player and the image helpers read: the data provider's objects, and the
 * channels of the bouquet already loaded.
 */
class AppData(
    dataProvider: DataProvider,
    private val bouquetController: BouquetController,
) : DataProvider by dataProvider {

    /** The channel of the loaded bouquet, or null while the bouquet is not loaded. */
    fun getChannel(channelId: String): ShortChannel? = bouquetController.keptChannel(channelId)
}
