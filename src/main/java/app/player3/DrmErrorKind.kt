/*
 * Pairs each recognised DRM licence failure with a translation key and an error code string.
 */
package app.player3

internal enum class DrmErrorKind(val label: String, val errorCode: String) {
    VMP(label = "sg.ui.error.player.drm.vmp", errorCode = "823"),
    BAD_SYSTEM(label = "sg.ui.error.player.drm.blockedSystemId", errorCode = "824"),
    COMMON(label = "sg.ui.error.player.drm.license", errorCode = "132")
}
