package app.norvator.tv.norvator.model.tvapi

/**
 * How a list shows the progress of its assets: the bookmark position of what was watched, the live
 * position of what is on air, or nothing.
 */
enum class ProgressViewType {
    BOOKMARK,
    LIVE,
    NONE;

    companion object {
        /**
         * A list of deletable bookmarks or markers shows watched progress; a list asked to show the
         * live progress shows that; anything else nothing.
         */
        fun parse(deletable: String? = null, showProgressLive: Boolean? = null): ProgressViewType = when {
            showProgressLive == true -> LIVE
            DeletableType.parse(deletable).let { it == DeletableType.BOOKMARK || it == DeletableType.MARKERS } -> BOOKMARK
            else -> NONE
        }
    }
}
