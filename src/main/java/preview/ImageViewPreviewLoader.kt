package preview

import android.content.Context
import android.widget.ImageView
import com.github.rubensousa.previewseekbar.PreviewLoader

/**
 * The seek bar's preview in [imageView]: the image's level follows the scrubbed position (0 to 10000
 * over the whole length), so a level-aware drawable shows where the scrub is.
 */
class ImageViewPreviewLoader(private val context: Context, private val imageView: ImageView) : PreviewLoader {

    override fun loadPreview(currentPosition: Long, max: Long) {
        if (max <= 0) return
        imageView.setImageLevel((currentPosition.coerceIn(0, max) * 10000 / max).toInt())
    }
}
