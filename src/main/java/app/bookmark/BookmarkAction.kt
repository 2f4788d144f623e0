/*
 * Names each outcome of a bookmark change, including error and no-op cases.
 */
package app.bookmark

enum class BookmarkAction {
    ADDED,
    REMOVED,
    ERROR,
    IS_ALREADY_ADDED,
    IS_NOT_ADDED_YET
}
