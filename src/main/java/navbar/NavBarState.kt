package navbar

import app.norvator.tv.norvator.model.tvapi.DeviceProfile

/** What the bottom bar is built from: the device profile's navigation and whether the member icon shows. */
data class NavBarState(
    val deviceProfile: DeviceProfile,
    val showMemberIcon: Boolean,
)
