package downloads

import android.app.Application
import android.content.Context

/** The local store of downloaded assets' stop markers: the last position reached, per asset id. */
class DownloadsDaoAccess(application: Application) {
    private val store = application.getSharedPreferences("downloads_stop_markers", Context.MODE_PRIVATE)

    fun saveStopMarker(position: Long, assetId: String) {
        store.edit().putLong(assetId, position).apply()
    }

    /** The position saved for [assetId] (-1 once it was watched to the end), null when none was. */
    fun getStopMarker(assetId: String): Long? = if (store.contains(assetId)) store.getLong(assetId, 0L) else null
}
