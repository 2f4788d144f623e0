package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A device logged in to the account. [lastActivity] is in the TV API date format. */
data class DeviceEntry(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("deviceType") val type: String? = null,
    @SerializedName("lastActivity") val lastActivity: String? = null,
    @SerializedName("removable") val removable: Boolean = true,
) : Serializable {
    val deviceType: DeviceType
        get() = DeviceType.parse(type)
}

/** The account's devices and which of them is this one. */
data class DeviceList(
    @SerializedName("devices") val devices: List<DeviceEntry>,
    @SerializedName("currentDeviceId") val currentDeviceId: String? = null,
) : Serializable

/** The kinds of device the TV API names. */
enum class DeviceType {
    AndroidPhone,
    AndroidTablet,
    AndroidTv,
    iPhone,
    iPad,
    AppleTv,
    Web,
    Other;

    /** True when this is one of [types]. */
    fun or(types: Array<DeviceType>): Boolean = this in types

    companion object {
        fun parse(value: String?): DeviceType = values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: Other
    }
}

/** Removes the listed devices from the account. */
data class DeviceUpdateRequest(
    @SerializedName("delete") val delete: List<String>,
)

/** How a discovery row lays out its assets; the ordinal is the row's view type. */
enum class Style {
    @SerializedName("horizontal") HORIZONTAL,
    @SerializedName("vertical") VERTICAL,
    @SerializedName("circleHorizontal") CIRCLE_HORIZONTAL,
    @SerializedName("circleVertical") CIRCLE_VERTICAL,
    @SerializedName("navVertical") NAV_VERTICAL;

    val isSmallSpaceStyle: Boolean get() = isSmallSpaceStyle(ordinal)

    /** The row's view type in the discovery list: its position in this enum (0..4). */
    val viewType: Int get() = ordinal

    /** Horizontal styles scroll their assets in a line, the others lay them out in a grid. */
    val adapterType: AdapterType get() = if (isHorizontal(this)) AdapterType.HORIZONTAL else AdapterType.GRID

    companion object {
        /** Circle and navigation rows sit closer together. */
        fun isSmallSpaceStyle(viewType: Int): Boolean =
            values().getOrNull(viewType).let { it == CIRCLE_HORIZONTAL || it == CIRCLE_VERTICAL || it == NAV_VERTICAL }
    }
}
