package app.response.text

import items.ErrorResponseItem
import items.MapResponseItem
import items.ObjectResponseItem
import message.Message

/** Returns first string value if the item is a MapResponseItem or ErrorResponseItem */
fun Message.firstStringValue(): String? =
    items?.firstOrNull()?.let {
        // Only the first item is checked. If its first map value is not a String, the result is
        // null, even when later values are strings.
        when (it) {
            is MapResponseItem -> it.data?.values?.firstOrNull() as? String
            is ErrorResponseItem -> it.data?.values?.firstOrNull() as? String
            else -> null
        }
    }

/** label of the first item */
fun Message.firstItemLabel(): String? = items?.firstOrNull()?.label

/** value as string if item is ObjectResponseItem */
fun Message.firstItemAsText(): String? =
    (items?.firstOrNull() as? ObjectResponseItem)?.value?.toString()
