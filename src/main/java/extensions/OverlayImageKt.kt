package extensions

import android.widget.ImageView
import androidx.core.view.doOnLayout
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.ui.extensions.applyOverlayPosition
import com.google.android.material.imageview.ShapeableImageView

/**
 * Sizes the owner icon over [image] and then runs [onPositioned] (which loads the icon). A centred
 * icon takes the picture's size, so it waits until [image] has been laid out; an icon in a corner
 * keeps the default size and is placed at once.
 */
fun ImageView.layoutOverlayImage(
    verticalPosition: AssetOverlayVerticalPosition,
    horizontalPosition: AssetOverlayHorizontalPosition,
    image: ShapeableImageView,
    defaultWidth: Int,
    defaultHeight: Int,
    isCentered: Boolean,
    onPositioned: () -> Unit
) {
    val position = {
        applyOverlayPosition(verticalPosition, horizontalPosition, image, defaultWidth, defaultHeight)
        onPositioned()
    }
    if (isCentered) image.doOnLayout { position() } else position()
}
