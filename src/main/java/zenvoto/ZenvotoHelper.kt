package zenvoto

import com.google.firebase.messaging.RemoteMessage

interface ZenvotoHelper : ZenvotoApi {
    /**
     * Adds handling of incoming Firebase messages to the ZenvotoApi calls.
     */
    fun onMessageReceived(remoteMessage: RemoteMessage)
}
