package app.di.providers

import android.content.Intent
import android.net.Uri
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.network.UrlResolver
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.deeplink.AuthenticationDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.ContentDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.DeepLinkAction
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import di.LoginByTokenUseCase
import java.util.Locale

/**
 * Turns a link into what the app should do. App links carry their request in the query
 * (`download_id`, `reminder_channel_name` as DeepLinkBuilder writes them, `asset_id` with `play`,
 * `component`, `url`, `function`, `token`); a web link is first resolved by the server into an
 * app link, and opened as a web page when it cannot be.
 */
class DeepLinkManager(
    private val deepLinkSolver: UrlResolver,
    private val sharedPrefs: AppPreferences,
    private val provisionRepository: ProvisionRepository,
    private val loginByTokenUseCase: LoginByTokenUseCase,
) {

    /** The action of a VIEW intent's link; null when it asks for nothing the app knows. */
    suspend fun resolveDeepLink(intent: Intent): DeepLinkAction? = intent.data?.let { resolve(it) }

    /** The action of a link from a message. */
    suspend fun getDeepLinkAction(url: String): DeepLinkAction? = resolve(Uri.parse(url))

    private suspend fun resolve(link: Uri): DeepLinkAction? {
        val resolved = if (link.scheme == "http" || link.scheme == "https") {
            deepLinkSolver.resolveUrl(link.toString())?.takeUnless { it.scheme == "http" || it.scheme == "https" }
                ?: return ContentDeepLinkAction.OpenWebView(link.toString())
        } else {
            link
        }
        // "scheme:?key=value" (DeepLinkBuilder's form) is opaque once parsed from text: read it as hierarchical.
        val uri = if (resolved.isOpaque) Uri.parse("${resolved.scheme}://${resolved.encodedSchemeSpecificPart}") else resolved
        uri.getQueryParameter(TOKEN)?.let { return loginWithToken(it) }
        uri.getQueryParameter(DOWNLOAD_ID)?.let { return ContentDeepLinkAction.OpenDownload }
        uri.getQueryParameter(REMINDER_CHANNEL_NAME)?.let { return ContentDeepLinkAction.OpenReminder(it) }
        uri.getQueryParameter(ASSET_ID)?.let {
            return ContentDeepLinkAction.OpenAsset(it, uri.getBooleanQueryParameter(PLAY, false))
        }
        uri.getQueryParameter(COMPONENT)?.let { name ->
            return ComponentType.values().firstOrNull { it.name == name.uppercase(Locale.ROOT) }
                ?.let { ContentDeepLinkAction.OpenFragment(it) }
        }
        uri.getQueryParameter(URL)?.let { return ContentDeepLinkAction.OpenWebView(it) }
        uri.getQueryParameter(FUNCTION)?.let { name ->
            return AuthenticationFunction.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
                ?.let { AuthenticationDeepLinkAction(it) }
        }
        return null
    }

    /** Signed in: nothing more to do; the token refused: the sign-in screen. */
    private suspend fun loginWithToken(token: String): DeepLinkAction? {
        sharedPrefs.saveAuthentication(AuthenticationApi.TVAPI)
        val session = provisionRepository.fetchProvision()?.session
        return if (loginByTokenUseCase.login(token, session)) null
        else AuthenticationDeepLinkAction(AuthenticationFunction.Login)
    }

    private companion object {
        const val TOKEN = "token"
        const val DOWNLOAD_ID = "download_id"
        const val REMINDER_CHANNEL_NAME = "reminder_channel_name"
        const val ASSET_ID = "asset_id"
        const val PLAY = "play"
        const val COMPONENT = "component"
        const val URL = "url"
        const val FUNCTION = "function"
    }
}
