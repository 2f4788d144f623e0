/*
 * Inbox message tags, each holding its string form in tag.
 */
package zenvoto

enum class ZenvotoMessageTag(val tag: String) {
    HIGHLIGHTED("high"),
    CANCELLED("cancelled"),
    SEEN("seen"),
    OPENED("opened"),
    PINNED("pinned"),
    DELETED("deleted"),
}
