// Stand-in for the marketing/CRM SDK behind ZenvotoApi (the SDK is not served): keeps the contact, push and inbox state in memory and sends nothing anywhere.
package com.zenvoto.core

import com.zenvoto.inbox.Message

object Zenvoto {
    private val contactFields = LinkedHashMap<String, String>()
    private val inbox = LinkedHashMap<String, Message>()
    private var applicationId: String? = null
    private var contactId: String? = null
    private var pushToken: String? = null
    private var pushEnabled = true
    private var started = false

    @Synchronized
    fun setup(applicationId: String) {
        this.applicationId = applicationId
    }

    @Synchronized
    fun isSetUp(): Boolean = applicationId != null

    @Synchronized
    fun start() {
        started = applicationId != null
    }

    @Synchronized
    fun stop() {
        started = false
    }

    /** Forgets the contact and its inbox. */
    @Synchronized
    fun reset() {
        contactId = null
        contactFields.clear()
        inbox.clear()
    }

    @Synchronized
    fun login(fieldId: Int, value: String) {
        contactId = value
        contactFields[fieldId.toString()] = value
    }

    @Synchronized
    fun isLoggedIn(value: String): Boolean = contactId == value

    @Synchronized
    fun setContactFields(fields: Map<String, String>) {
        contactFields.putAll(fields)
    }

    @Synchronized
    fun setPushToken(token: String) {
        pushToken = token
    }

    @Synchronized
    fun setPushEnabled(enabled: Boolean) {
        pushEnabled = enabled
    }

    /** Events go nowhere: there is no CRM backend. */
    fun trackEvent(name: String, attributes: Map<String, String>?) = Unit

    @Synchronized
    fun messages(): List<Message> = inbox.values.toList()

    @Synchronized
    fun message(id: String): Message? = inbox[id]

    @Synchronized
    fun setTags(id: String, tags: List<String>): Boolean {
        val message = inbox[id] ?: return false
        inbox[id] = message.copy(tags = tags)
        return true
    }

    @Synchronized
    fun clearMessages() = inbox.clear()

    /**
     * A CRM push lands in the inbox as a message: its id ("ems_msg_id", else a new one), title, body, image and first
     * button (or the notification's action). A push without a title or body shows nothing and is not kept.
     */
    @Synchronized
    fun handleMessage(data: Map<String, String>): Message? {
        if (data["title"].isNullOrBlank() && data["body"].isNullOrBlank()) return null
        val id = data["ems_msg_id"] ?: "msg${inbox.size + 1}-${System.currentTimeMillis()}"
        return Message(
            id = id,
            tags = emptyList(),
            title = data["title"],
            body = data["body"],
            imageUrl = data["imageUrl"],
            actionTitle = data["buttonOneTitle"],
            actionUrl = data["buttonOneActionUrl"] ?: data["notificationActionUrl"] ?: data["url"],
            receivedAt = System.currentTimeMillis() / 1000,
        ).also { inbox[id] = it }
    }
}
