/*
 * loadArguments copies one message's fields out of the Bundle and must run first: markViewed,
 * togglePin and deleteMessage return early while messageId is null. onBindComplete then publishes
 * the pin and label state. The tag calls run on viewModelScope through ZenvotoHelper, and state
 * changes only when a call returns true. The button texts are translated on every read, so
 * pinButtonText follows the current pin state.
 */
package app.di.presenter

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.providers.DeepLinkManager
import app.di.translation.AssetLabelsProvider
import app.di3.Translator
import app.norvator.tv.norvator.model.asset.AssetLabel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import zenvoto.ZenvotoHelper
import zenvoto.ZenvotoMessageTag
import java.util.Locale

/**
 * One inbox message (the fields the inbox puts in the arguments, see the KEY_ constants): marks
 * it opened, pins or unpins it, deletes it, and resolves its deep link. A deletion reports the
 * message id through [updateInboxState] and [resultTagId].
 */
class InboxDetailsViewModel(
    private val zenvotoHelper: ZenvotoHelper,
    private val translator: Translator,
    private val deepLinkManager: DeepLinkManager,
    private val assetLabelsProvider: AssetLabelsProvider,
    val locale: StateFlow<Locale>,
) : ViewModel() {

    /**
     * These stay null until loadArguments runs, and any of them stays null when its key is absent
     * from the Bundle.
     */
    var messageId: String? = null
        private set
    var messageTitle: String? = null
        private set
    var messageContent: String? = null
        private set
    var messageImageUrl: String? = null
        private set
    /** Seconds since the epoch, as text. */
    var messageTimeReceived: String? = null
        private set
    var actionButtonText: String? = null
        private set
    var deepLink: String? = null
        private set
    var webPageUrl: String? = null
        private set
    private var assetLabel: AssetLabel? = null
    /**
     * Set from the arguments and changed afterwards only by a successful togglePin.
     */
    private var pinned = false

    /** The id of the deleted message, once it is deleted. */
    var resultTagId: String? = null
        private set

    val deleteButtonText: String
        get() = translator.translate("sg.ui.action.delete")

    /**
     * Read this again after pinVisibility emits to get the label for the new state.
     */
    val pinButtonText: String
        get() = translator.translate(if (pinned) "sg.ui.inbox.unpin" else "sg.ui.inbox.pin")

    /**
     * Starting at null means filterNotNull emits nothing before onBindComplete. As a StateFlow it
     * does not re-emit an equal value, so a toggle whose tag call fails produces no new emission.
     */
    private val _pinVisibility = MutableStateFlow<Boolean?>(null)
    /** Emits the pin state (true: pinned) once the message is shown and after each toggle. */
    val pinVisibility: Flow<Boolean> = _pinVisibility.filterNotNull()

    private val _assetLabelVisibility = MutableStateFlow(false)
    val assetLabelVisibility: Flow<Boolean> = _assetLabelVisibility

    /**
     * It never goes back to false, so a collector sees true at most once per view model.
     */
    private val _updateInboxState = MutableStateFlow(false)
    /** True once the inbox has to be reloaded (the message was deleted). */
    val updateInboxState: Flow<Boolean> = _updateInboxState

    /**
     * A missing KEY_PINNED reads as false. A missing label, or one that is not an AssetLabel,
     * becomes null through the safe cast.
     */
    fun loadArguments(arguments: Bundle) {
        messageId = arguments.getString(KEY_ID)
        messageTitle = arguments.getString(KEY_TITLE)
        messageContent = arguments.getString(KEY_CONTENT)
        messageImageUrl = arguments.getString(KEY_IMAGE_URL)
        messageTimeReceived = arguments.getString(KEY_TIME_RECEIVED)
        actionButtonText = arguments.getString(KEY_ACTION_TEXT)
        deepLink = arguments.getString(KEY_DEEP_LINK)
        webPageUrl = arguments.getString(KEY_WEB_URL)
        assetLabel = arguments.getSerializable(KEY_ASSET_LABEL) as? AssetLabel
        pinned = arguments.getBoolean(KEY_PINNED)
    }

    fun markViewed() {
        val id = messageId ?: return
        // The result of the tag call is not checked.
        viewModelScope.launch { zenvotoHelper.updateMessageTag(id, ZenvotoMessageTag.OPENED) }
    }

    /**
     * Call this after loadArguments; otherwise it publishes pinned as false and hides the label.
     */
    fun onBindComplete() {
        _pinVisibility.value = pinned
        _assetLabelVisibility.value = assetLabel != null
    }

    fun loadAssetLabel(): AssetLabel? = assetLabel

    /**
     * Without a deep link the manager receives an empty string.
     */
    suspend fun resolveDeepLinkAction() = deepLinkManager.getDeepLinkAction(deepLink.orEmpty())

    fun togglePin() {
        val id = messageId ?: return
        viewModelScope.launch {
            // For example, with pinned true the PINNED tag is removed; if that returns true,
            // pinned becomes false and false is emitted.
            val done = if (pinned) {
                zenvotoHelper.removeMessageTag(id, ZenvotoMessageTag.PINNED)
            } else {
                zenvotoHelper.updateMessageTag(id, ZenvotoMessageTag.PINNED)
            }
            if (done) pinned = !pinned
            _pinVisibility.value = pinned
        }
    }

    fun deleteMessage() {
        val id = messageId ?: return
        viewModelScope.launch {
            // resultTagId is set before the flag, so whoever reacts to updateInboxState can
            // already read the id.
            if (zenvotoHelper.updateMessageTag(id, ZenvotoMessageTag.DELETED)) {
                resultTagId = id
                _updateInboxState.value = true
            }
        }
    }

    /**
     * InboxFragment uses these same keys when it builds the arguments, so a renamed key must
     * change in both places.
     */
    companion object {
        const val KEY_ID = "message_id"
        const val KEY_TITLE = "message_title"
        const val KEY_CONTENT = "message_content"
        const val KEY_IMAGE_URL = "message_image_url"
        const val KEY_TIME_RECEIVED = "message_time_received"
        const val KEY_ACTION_TEXT = "message_action_text"
        const val KEY_DEEP_LINK = "message_deep_link"
        const val KEY_WEB_URL = "message_web_url"
        const val KEY_ASSET_LABEL = "message_asset_label"
        const val KEY_PINNED = "message_pinned"
    }
}
