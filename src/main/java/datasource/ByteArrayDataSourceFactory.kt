package datasource

import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.datasource.DataSource

/** Serves [data] (e.g. a downloaded subtitle) as a media source's data, whatever URI is asked for. */
@UnstableApi
class ByteArrayDataSourceFactory(private val data: ByteArray) : DataSource.Factory {
    override fun createDataSource(): DataSource = ByteArrayDataSource(data)
}
