package pvr

/** The recording variant the account supports: network recordings, or none. */
enum class ContentItem { NPVR, NONE }
