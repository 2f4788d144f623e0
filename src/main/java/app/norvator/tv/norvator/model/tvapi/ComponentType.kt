package app.norvator.tv.norvator.model.tvapi

/** The screens the UI structure of the TV API can name. */
enum class ComponentType {
    DISCOVERY,
    LIVETV,
    GUIDE,
    LIBRARY,
    SEARCH,
    SETTINGS,
    MORE,
    NPVR,
    PVR,
    COLLECTIONS,
    INBOX,
    SHORTS,
    ASSETS,
    CAST,
    DOWNLOAD,
}
