// Stand-in for the inbox message of the marketing SDK behind ZenvotoApi (the SDK is not served): a message id and its tags.
package com.zenvoto.inbox

data class Message(val id: String, val tags: List<String>)
