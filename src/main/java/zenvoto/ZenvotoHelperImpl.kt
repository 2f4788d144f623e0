/*
 * Wraps the Zenvoto SDK for the app and publishes its results on shared flows. initialise must
 * succeed first. It stores the credentials that setupContact needs and the Firebase flag that
 * decides whether push tokens reach the SDK. Tag changes, contact setup and incoming pushes all
 * call refresh. refresh recounts the unseen, non-deleted inbox messages in the background and
 * writes the count to badgeEvent. reset and clearMessages set the count to 0 directly.
 */
package zenvoto

import app.analytics.AnalyticsTracker
import app.csat.Action
import app.csat.ActionParser
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.login.ZenvotoCredentials
import com.google.firebase.messaging.RemoteMessage
import com.zenvoto.core.Zenvoto
import com.zenvoto.inbox.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The Zenvoto integration over the CRM SDK: the contact and its fields, push, page and event
 * tracking, and the inbox whose unread count goes to [badgeEvent]. A pushed Zenvoto message
 * becomes an in-app action on [zenvotoEventFlow]; the contact set up goes to [loginEvent].
 */
class ZenvotoHelperImpl(
    private val application: ExApplication,
    private val zenvotoEventFlow: MutableStateFlow<Consumable<Action?>>,
    private val zenvotoEventBuilder: ActionParser,
    private val sharedPref: AppPreferences,
    private val badgeEvent: MutableStateFlow<Int>,
    private val scope: CoroutineScope,
    private val credentialsProvider: ZenvotoCredentialsProviderImpl,
    private val loginEvent: MutableStateFlow<String>,
) : ZenvotoHelper {

    private var credentials: ZenvotoCredentials? = null
    private var isFirebaseEnabled = false

    override fun initialise(zenvotoCredentials: ZenvotoCredentials?, isFirebaseEnabled: Boolean?): Boolean {
        // When no credentials are passed in, they come from the provider instead.
        val credentials = zenvotoCredentials ?: credentialsProvider.getCredentials("")
        // A blank application id stops here. Nothing is stored, the SDK is not set up, and both
        // fields keep their earlier values.
        if (credentials.applicationId.isBlank()) return false
        this.credentials = credentials
        // A null flag counts as disabled.
        this.isFirebaseEnabled = isFirebaseEnabled == true
        Zenvoto.setup(credentials.applicationId)
        return true
    }

    override fun setContactFields(map: Map<String, String>) = Zenvoto.setContactFields(map)

    override fun updateContactFields(map: Map<String, String>) = Zenvoto.setContactFields(map)

    /** Tokens reach the SDK only when push goes through Firebase. */
    override fun setPushToken(token: String) {
        // Until initialise succeeds the flag is false, so tokens are dropped.
        if (isFirebaseEnabled) Zenvoto.setPushToken(token)
    }

    override fun setupContact(userId: String, forceSetup: Boolean) {
        // Needs credentials from a successful initialise; without them the call does nothing.
        val fieldId = credentials?.fieldId ?: return
        // Unless the call is forced, a user the SDK already reports as logged in is left as is,
        // and no login event is sent.
        if (!forceSetup && Zenvoto.isLoggedIn(userId)) return
        Zenvoto.login(fieldId, userId)
        // The event is emitted before the badge refresh starts.
        loginEvent.value = userId
        refresh()
    }

    override fun trackPageView(type: AnalyticsTracker.PageLinkType, pageId: String) =
        Zenvoto.trackEvent(PAGE_VIEW_EVENT, mapOf("type" to type.typeName, "pageId" to pageId))

    override fun trackAssetView(assetTitle: String, owner: String, serieTitle: String) =
        Zenvoto.trackEvent(ASSET_VIEW_EVENT, mapOf("title" to assetTitle, "owner" to owner, "serieTitle" to serieTitle))

    override fun trackEvent(eventName: String, eventAttributes: Map<String, String>?) = Zenvoto.trackEvent(eventName, eventAttributes)

    override fun start() = Zenvoto.start()

    override fun stop() = Zenvoto.stop()

    override fun reset() {
        Zenvoto.reset()
        badgeEvent.value = 0
    }

    override fun setNotificationsEnabled(enabled: Boolean) = Zenvoto.setPushEnabled(enabled)

    override fun setUserState(userType: String, userState: String) =
        Zenvoto.setContactFields(mapOf(USER_TYPE_FIELD to userType, USER_STATE_FIELD to userState))

    override suspend fun fetchMessage(messageId: String): Message =
        Zenvoto.message(messageId) ?: throw NoSuchElementException("No inbox message $messageId")

    override suspend fun updateMessageTag(messageId: String, tag: ZenvotoMessageTag): Boolean {
        val message = Zenvoto.message(messageId) ?: return false
        // distinct stops a tag from appearing twice: tags [a] plus a stays [a]. The badge is
        // refreshed whatever setTags returns.
        return Zenvoto.setTags(messageId, (message.tags + tag.tag).distinct()).also { refresh() }
    }

    override suspend fun removeMessageTag(messageId: String, tag: ZenvotoMessageTag): Boolean {
        val message = Zenvoto.message(messageId) ?: return false
        // List minus removes only the first match, so tags [a, a] minus a leaves [a].
        return Zenvoto.setTags(messageId, message.tags - tag.tag).also { refresh() }
    }

    /** The inbox without the deleted messages. */
    override suspend fun getMessages(): List<Message> =
        Zenvoto.messages().filterNot { ZenvotoMessageTag.DELETED.tag in it.tags }

    /** Messages not seen yet. */
    override suspend fun getBadgeCount(): Int = getMessages().count { ZenvotoMessageTag.SEEN.tag !in it.tags }

    override fun clearMessages() {
        Zenvoto.clearMessages()
        badgeEvent.value = 0
    }

    override fun refresh() {
        // Example: three messages, one tagged deleted and one tagged seen, give a badge of 1. The
        // count is written when the coroutine finishes, after refresh has already returned.
        scope.launch { badgeEvent.value = getBadgeCount() }
    }

    /** A Zenvoto push carries an action (CSAT page, in-app message or deep link) for the app to open. */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        Zenvoto.handleMessage(data)
        // A missing type is passed as an empty string. The whole data map, type included, goes to
        // the parser as JSON.
        val action = zenvotoEventBuilder.parse(data[TYPE_KEY].orEmpty(), JSONObject(data as Map<*, *>))
        // Only a parsed action is published, wrapped in a Consumable. A null result leaves the
        // flow's last value as it was.
        if (action != null) zenvotoEventFlow.value = Consumable(action)
        // The badge is refreshed on every push, whether or not an action was parsed.
        refresh()
    }

    companion object {
        /**
         * Key of the push data entry that selects the action type.
         */
        private const val TYPE_KEY = "type"
        private const val PAGE_VIEW_EVENT = "page_view"
        private const val ASSET_VIEW_EVENT = "asset_view"
        private const val USER_TYPE_FIELD = "userType"
        private const val USER_STATE_FIELD = "userState"
    }
}
