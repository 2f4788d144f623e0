/*
 * Pairs a bookmark outcome with an optional message that defaults to null.
 */
package app.bookmark

data class BookmarkResponse(
    val bookmarkAction: BookmarkAction,
    val message: String? = null
)
