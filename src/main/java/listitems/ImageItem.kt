/*
 * Declares an image type, two recommended widths and a calculated height.
 */
package listitems

import app.norvator.tv.norvator.model.tvapi.AdapterImageType

interface ImageItem {
    val imageType: AdapterImageType
    val recommendedWidthForRegular: Int
    val calculatedHeight: Int
    val recommendedWidth: Int
}
