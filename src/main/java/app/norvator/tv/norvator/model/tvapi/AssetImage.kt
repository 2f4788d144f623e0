package app.norvator.tv.norvator.model.tvapi

import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One image of an asset: what it shows, how large it is and where it is. */
data class AssetImage(
    @SerializedName("type") val type: AssetImageType?,
    @SerializedName("size") val size: AssetImageSize?,
    @SerializedName("url") val url: String?,
) : Serializable

enum class AssetImageType {
    @SerializedName("landscape") LANDSCAPE,
    @SerializedName("portrait") PORTRAIT,
    @SerializedName("background") BACKGROUND,
    @SerializedName("banner") BANNER,
    @SerializedName("channelLogo") CHANNEL_LOGO,
    @SerializedName("liveThumbnail") LIVE_THUMBNAIL,
    @SerializedName("liveThumbnailBouquet") LIVE_THUMBNAIL_BOUQUETE,
    @SerializedName("icon") ICON,
}

/** Sizes from the smallest up; an automatically resizable image takes any size in its URL. */
enum class AssetImageSize {
    @SerializedName("small") SMALL,
    @SerializedName("medium") MEDIUM,
    @SerializedName("large") LARGE,
    @SerializedName("automaticallyResizable") AUTOMATICALLY_RESIZABLE,
}

/** How a list lays out its tiles; [type] is the name the TV API uses. */
enum class AdapterImageType(val type: String) {
    @SerializedName("landscape") LANDSCAPE("landscape"),
    @SerializedName("portrait") PORTRAIT("portrait"),
    @SerializedName("tile") TILE("tile"),
    @SerializedName("circle") CIRCLE("circle");

    companion object {
        /** Unknown names give landscape tiles. */
        fun fromString(value: String): AdapterImageType =
            values().firstOrNull { it.type.equals(value, ignoreCase = true) } ?: LANDSCAPE
    }
}

/**
 * Picks the size that fits the screen: large on high-density screens, medium below. Falls back to
 * the nearest other size, then to any image.
 */
fun List<AssetImage>.sdkBasedQuality(): AssetImage? {
    if (isEmpty()) return null
    val highDensity = Resources.getSystem().displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH
    val order = if (highDensity) {
        listOf(AssetImageSize.AUTOMATICALLY_RESIZABLE, AssetImageSize.LARGE, AssetImageSize.MEDIUM, AssetImageSize.SMALL)
    } else {
        listOf(AssetImageSize.AUTOMATICALLY_RESIZABLE, AssetImageSize.MEDIUM, AssetImageSize.LARGE, AssetImageSize.SMALL)
    }
    return order.firstNotNullOfOrNull { size -> firstOrNull { it.size == size && !it.url.isNullOrBlank() } }
        ?: firstOrNull { !it.url.isNullOrBlank() }
}

/**
 * The image of [type] (else of [secondPreferredType]) in [size] when there is one, otherwise in the
 * size that fits the screen. A null type takes any image.
 */
fun List<AssetImage>.getImageAndPickQuality(
    type: AssetImageType? = null,
    size: AssetImageSize? = null,
    secondPreferredType: AssetImageType? = null,
): AssetImage? {
    val ofType = filter { type == null || it.type == type }
        .ifEmpty { if (secondPreferredType != null) filter { it.type == secondPreferredType } else emptyList() }
    return size?.let { wanted -> ofType.firstOrNull { it.size == wanted && !it.url.isNullOrBlank() } }
        ?: ofType.sdkBasedQuality()
}

/** An icon image in [size], else the icon that fits the screen. */
fun List<AssetImage>.getIconAndPickQuality(size: AssetImageSize? = null): AssetImage? =
    getImageAndPickQuality(AssetImageType.ICON, size).takeIf { it != null } ?: getImageAndPickQuality(null, size)

/**
 * The URL to load into [view]. A resizable image is asked for at the view's width once the view is
 * laid out.
 */
fun AssetImage?.urlForViewOrNull(view: View): String? {
    val url = this?.url?.takeIf { it.isNotBlank() } ?: return null
    if (size != AssetImageSize.AUTOMATICALLY_RESIZABLE || view.width <= 0) return url
    val separator = if (url.contains('?')) '&' else '?'
    return "$url${separator}w=${view.width}"
}

/** The owner's logo. */
fun AssetOwner.pickImageUrl(): AssetImage? = images.orEmpty().sdkBasedQuality()

/** True for a row style laid out horizontally. */
fun isHorizontal(style: Style?): Boolean = style == null || style == Style.HORIZONTAL || style == Style.CIRCLE_HORIZONTAL
