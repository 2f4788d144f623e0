package app.norvator.tv.norvator.model.deeplink

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import java.io.Serializable

/** The back end a session signs in with: the TV API, or the legacy SAPI. */
enum class AuthenticationApi {
    SAPI,
    TVAPI,
}

/** Something a deep link asks the app to do. */
interface DeepLinkAction : Serializable

/** Open a sign-in function. */
data class AuthenticationDeepLinkAction(
    val authenticationFunction: AuthenticationFunction,
) : DeepLinkAction

/** Open content or a screen. */
sealed class ContentDeepLinkAction : DeepLinkAction {
    data class OpenFragment(val componentType: ComponentType) : ContentDeepLinkAction()
    data class OpenAsset(val shortAssetId: String, val autoPlay: Boolean = false, val bookmark: Boolean = false) : ContentDeepLinkAction()
    data class OpenReminder(val channelName: String) : ContentDeepLinkAction()
    object OpenDownload : ContentDeepLinkAction()
    data class OpenWebView(val url: String) : ContentDeepLinkAction()
}
