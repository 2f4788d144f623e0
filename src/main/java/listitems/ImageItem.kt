package listitems

import app.norvator.tv.norvator.model.tvapi.AdapterImageType

/**
 * Image type and size a row uses to lay out its picture. An implementer overrides either
 * adapterImageType or imageType (each defaults to the other).
 */
interface ImageItem {
    val recommendedWidth: Int
    val calculatedHeight: Int
    val recommendedWidthForRegular: Int
    val adapterImageType: AdapterImageType get() = imageType
    val imageType: AdapterImageType get() = adapterImageType
    val width: Int get() = recommendedWidthForRegular
    val height: Int get() = calculatedHeight
    val padding: Int get() = recommendedWidth
}
