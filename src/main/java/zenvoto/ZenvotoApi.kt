/*
 * Contract for the zenvoto integration: setup through credentials and push token, contact fields,
 * page, asset and event tracking, start, stop and reset, and inbox work. Message fetching, tagging
 * and badge counts are suspend calls that return their result directly.
 */
package zenvoto

import app.analytics.AnalyticsTracker
import app.norvator.tv.norvator.model.login.ZenvotoCredentials
import com.zenvoto.inbox.Message

/**
 * Contract for the zenvoto integration. The suspend members must be called from a coroutine.
 */
interface ZenvotoApi {
    /**
     * Both arguments default to null, so it can be called with none.
     */
    fun initialise(zenvotoCredentials: ZenvotoCredentials? = null, isFirebaseEnabled: Boolean? = null): Boolean
    fun setContactFields(map: Map<String, String>)
    fun updateContactFields(map: Map<String, String>)
    fun setPushToken(token: String)
    /**
     * forceSetup defaults to false.
     */
    fun setupContact(userId: String, forceSetup: Boolean = false)
    fun trackPageView(type: AnalyticsTracker.PageLinkType, pageId: String)
    fun trackAssetView(assetTitle: String, owner: String, serieTitle: String)
    fun trackEvent(eventName: String, eventAttributes: Map<String, String>? = null)
    fun start()
    fun stop()
    fun reset()
    fun setNotificationsEnabled(enabled: Boolean)
    fun setUserState(userType: String, userState: String)
    suspend fun fetchMessage(messageId: String): Message

    /**
     * Tags are passed as ZenvotoMessageTag values, each mapping to a fixed string.
     */
    suspend fun updateMessageTag(messageId: String, tag: ZenvotoMessageTag): Boolean
    suspend fun removeMessageTag(messageId: String, tag: ZenvotoMessageTag): Boolean
    suspend fun getMessages(): List<Message>
    suspend fun getBadgeCount(): Int
    fun clearMessages()
    fun refresh()
}
