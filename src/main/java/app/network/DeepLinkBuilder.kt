/*
 * Builds scheme-only deep-link Uris that carry one query parameter: either a download id or a
 * reminder channel name.
 */
package app.network

import android.net.Uri

class DeepLinkBuilder(private val deepLinkScheme: String) {

    /**
     * No authority or path is set, and appendQueryParameter encodes the value.
     */
    fun buildDownloadUri(downloadId: String): Uri {
        return Uri.Builder()
            .scheme(deepLinkScheme)
            .appendQueryParameter("download_id", downloadId)
            .build()
    }

    fun buildReminderUri(channelName: String): Uri {
        return Uri.Builder()
            .scheme(deepLinkScheme)
            .appendQueryParameter("reminder_channel_name", channelName)
            .build()
    }

    companion object
}
