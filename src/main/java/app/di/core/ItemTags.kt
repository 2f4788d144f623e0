/*
 * Each helper reports whether a message's tag collection contains the matching Zenvoto tag string,
 * and returns false when the message has no tags at all.
 */
package app.di.core

import zenvoto.ZenvotoMessageTag
import com.zenvoto.inbox.Message

fun Message.hasSeenTag() = this.tags?.contains(ZenvotoMessageTag.SEEN.tag) ?: false

fun Message.hasDeletedTag() = this.tags?.contains(ZenvotoMessageTag.DELETED.tag) ?: false

fun Message.hasPinnedTag() = this.tags?.contains(ZenvotoMessageTag.PINNED.tag) ?: false

fun Message.hasHighlightedTag() = this.tags?.contains(ZenvotoMessageTag.HIGHLIGHTED.tag) ?: false

fun Message.hasOpenedTag() = this.tags?.contains(ZenvotoMessageTag.OPENED.tag) ?: false
