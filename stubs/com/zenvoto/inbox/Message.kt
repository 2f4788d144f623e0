// Stand-in for the inbox message of the marketing SDK behind ZenvotoApi (the SDK is not served): a message id, its tags and what it shows.
package com.zenvoto.inbox

data class Message(
    val id: String,
    val tags: List<String>,
    val title: String? = null,
    val body: String? = null,
    val imageUrl: String? = null,
    val actionTitle: String? = null,
    val actionUrl: String? = null,
    /** Seconds since the epoch. */
    val receivedAt: Long = 0,
)
