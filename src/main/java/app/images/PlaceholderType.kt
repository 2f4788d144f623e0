package app.images

/** What an image shows while it loads: the app's placeholder, or a live picture that is never kept on disk. */
enum class PlaceholderType {
    DEFAULT,
    LIVE_THUMBNAIL,
}
