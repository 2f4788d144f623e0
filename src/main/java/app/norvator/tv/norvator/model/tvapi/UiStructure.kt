package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.StartComponent

/** Where a screen sits in the app's navigation. */
enum class ComponentLocation {
    BOTTOM,
    TOP,
    TOP_RIGHT,
    MIDDLE,
    START;

    /** True for the places above the content, where a screen's tabs go. */
    fun isOnTop(): Boolean = this == TOP || this == TOP_RIGHT || this == MIDDLE
}

/** One place a component is put, under the component with [componentId] (null: the app bar). */
data class UiLocation(val componentId: String?, val location: ComponentLocation)

/** The screens of the bottom bar, in order, and the screen shown first when there is one. */
class UiStructure(top: List<BottomComponent>, start: StartComponent? = null) {
    val ui: List<BottomComponent> = top
    val startComponent: StartComponent? = start

    /** The position in the bar of the screen of [type] (with [componentId] when given), -1 if none. */
    fun indexOfComponent(type: ComponentType, componentId: String? = null): Int =
        ui.indexOfFirst { it.mainComponent.type == type && (componentId == null || it.id == componentId) }

    override fun equals(other: Any?): Boolean =
        other is UiStructure && other.ui == ui && other.startComponent == startComponent

    override fun hashCode(): Int = ui.hashCode() * 31 + (startComponent?.hashCode() ?: 0)
}

/** The device's UI as the server configured it. */
data class DeviceProfile(val ui: UiStructure)

/** Screens opened on their own, outside the bottom bar. */
enum class SingleComponentType {
    NAV_ASSETS_CONTENT,
    PARENTAL_GUIDANCE,
    PACKAGE_OFFER,
}

