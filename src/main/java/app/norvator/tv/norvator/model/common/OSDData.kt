package app.norvator.tv.norvator.model.common

import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.model.tvapi.UpsellParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext

/**
 * An error or notice shown over the player. [message] is the translation key shown,
 * [osdHintCaption] the key of its title, [resultCode] the code shown with it and [arguments]
 * fill the text. [eventMessage] and [messageCode] (the trace) go to the message queue with
 * [messageQueryContext] and [assetParams]. [upsellParams] turns it into an offer to buy.
 */
data class OSDData(
    val message: String = "",
    val osdHintCaption: String? = null,
    val resultCode: String? = null,
    val errorLevel: ErrorLevel? = null,
    val arguments: List<String>? = null,
    val eventMessage: String? = null,
    val messageQueryContext: MessageQueryContext? = null,
    val messageCode: String? = null,
    val assetParams: MSQAssetParams? = null,
    val errorType: String? = null,
    val showTurnOnWifi: Boolean = false,
    val channelName: String? = null,
    val showButton: Boolean = true,
    val hasProducts: Boolean = false,
    val upsellParams: UpsellParams? = null,
    val withErrorCodeDisplay: Boolean = true,
    val closeActivity: Boolean = false,
    val fragmentToRedirect: Fragment? = null,
    /** The translation key of the button that opens [fragmentToRedirect]. */
    val fragmentButtonLabel: String? = null,
) {
    /**
     * An error the server answered a media request with: [title] is the text shown, [message] the
     * server's message, [errorCode] the user code, [params] fill the text, [exceptionMessage] the
     * trace of a failed call.
     */
    constructor(
        title: String,
        channelName: String? = null,
        showButton: Boolean = true,
        errorCode: String? = null,
        errorLevel: ErrorLevel? = null,
        hasProducts: Boolean = false,
        params: List<String>? = null,
        message: String? = null,
        messageContext: MessageQueryContext,
        assetParams: MSQAssetParams? = null,
        upsellParams: UpsellParams? = null,
        exceptionMessage: String? = null,
    ) : this(
        message = title,
        resultCode = errorCode,
        errorLevel = errorLevel,
        arguments = params,
        eventMessage = message,
        messageQueryContext = messageContext,
        messageCode = exceptionMessage,
        assetParams = assetParams,
        channelName = channelName,
        showButton = showButton,
        hasProducts = hasProducts,
        upsellParams = upsellParams,
    )

    val label: String
        get() = message

    val title: String?
        get() = osdHintCaption

    val errorCode: String?
        get() = resultCode

    val labelParams: List<String>?
        get() = arguments
}

/** A wait the server asked for: [message] (a translation key) and how long, in seconds. */
data class BackoffOSDData(val message: String?, val seconds: Long)

/** An error offering to try again: [message] is a translation key. */
data class RetryOSDData(val message: String, val retryAction: () -> Unit)

/** An error the server sent, to show to the user: its code and its message. */
data class AppMessageEvent(val userCode: String?, val message: String?)

/** The app's name as shown to the user. */
data class AppName(val appName: String)

/** The kinds of network the device can be on; [type] is the name sent to the server. */
enum class ConnectionType(val type: String) {
    WIFI("wifi"),
    ETHERNET("ethernet"),
    MOBILE("mobile"),
    UNKNOWN("unknown"),
}

/** Media types the player plays itself; [type] is the name in a media URL answer. */
enum class MediaUrlType(val type: String) {
    DASH("DASH"),
    HLS("HLS"),
    MP4("MP4"),
}

/** Content providers whose own app plays their assets. */
enum class SpecificOwners(val ownerName: String, val packageName: String, val storeUrl: String) {
    CANAL_PLUS(
        "canalplus",
        "com.canal.android.canal",
        "https://play.google.com/store/apps/details?id=com.canal.android.canal",
    ),
}
