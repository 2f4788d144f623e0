package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import java.io.Serializable

/** The row of actions of the details page (watch, trailer, favourite, record, …). */
class DetailsActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * One action: its title, its icon (a glyph of the icon font) and what a click does. Actions
     * travel in the arguments of the action sheet, so the click handler is not kept across
     * recreation.
     */
    open class ActionType(
        private val title: String,
        private val iconText: String,
        private val iconColor: Int? = null,
        private val tipId: String? = null,
        @Transient private val action: (() -> Unit)? = null,
    ) : Serializable {
        private var iconWidth: Int? = null

        fun getTitle(): String = title
        fun getIconText(): String = iconText
        fun getIconColor(): Int? = iconColor
        fun getIconSize(): Int? = iconWidth
        fun setIconWidth(width: Int) {
            iconWidth = width
        }
        fun getTipId(): String? = tipId
        fun onClick() {
            action?.invoke()
        }

        open fun isDownloading(): Boolean = false
        open fun getProgress(): Float? = null

        /** An action whose icon is drawn as a font drawable (coloured and sized as given). */
        class FontIcon(
            title: String,
            iconText: String,
            iconColor: Int? = null,
            tipId: String? = null,
            action: (() -> Unit)? = null,
        ) : ActionType(title, iconText, iconColor, tipId, action)

        /** The download action while a download runs, with its [progress] in percent. */
        class Downloading(
            title: String,
            iconText: String,
            private val progress: Float,
            action: (() -> Unit)? = null,
        ) : ActionType(title, iconText, action = action) {
            override fun isDownloading(): Boolean = true
            override fun getProgress(): Float = progress
        }
    }
}
