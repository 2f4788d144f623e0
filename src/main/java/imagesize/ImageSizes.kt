package imagesize

import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.di.module.DimenValues
import app.norvator.tv.norvator.model.tvapi.AdapterImageType

/** Image heights of list items, from their width and the aspect ratio of their image type. */
object ImageSizes {

    /**
     * The width divided by the type's aspect ratio (read from resources, as for the other item
     * sizes); -1 when the width is unknown (0 or less), so the image keeps its own ratio.
     */
    fun computeImageHeight(parent: ViewGroup, imageType: AdapterImageType, width: Int): Int {
        if (width <= 0) return -1
        val ratioRes = when (imageType) {
            AdapterImageType.PORTRAIT -> DimenValues.bannerRes
            AdapterImageType.TILE, AdapterImageType.CIRCLE -> DimenValues.iconRes
            else -> DimenValues.logoRes
        }
        return (width / ResourcesCompat.getFloat(parent.context.resources, ratioRes)).toInt()
    }
}
