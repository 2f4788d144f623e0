/*
 * Binds one cast-route row: the device name, a subtitle from its id's description, and two icons.
 * Both icons switch on whether the listener's selectedId equals this device's id.id. A click
 * reports the device to the listener. Selection is worked out again on every bind from the
 * listener, so the holder stores no selection state of its own.
 */
package cast2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.mediarouter.media.MediaRouter.RouteInfo
import app.di.ViewIds
import theme.ColorRes2
import app.di.DrawableIds
import listitems.BaseViewHolder
import listitems.DiffItem
import theme.ThemeColors
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.fontDrawable

class RouteViewHolder(itemView: View) :
    BaseViewHolder<DiffItem<CastDevice2<RouteInfo>>, CastMenuAdapter.Listener>(itemView) {

    private val icon: FontImageView = itemView.findViewById(ViewIds.icon)
    private val title: TextView = itemView.findViewById(ViewIds.title)
    private val subtitle: TextView = itemView.findViewById(ViewIds.subtitle)
    private val checkIcon: FontImageView = itemView.findViewById(ViewIds.checkIcon)

    override fun bind(
        itemData: DiffItem<CastDevice2<RouteInfo>>,
        callback: CastMenuAdapter.Listener,
        payloads: List<Bundle>?
    ) {
        title.text = itemData.data.name
        val castDevice = itemData.data
        // A null description becomes an empty string. The subtitle is still made visible, so such
        // a row shows an empty subtitle line.
        val subtitleText = castDevice.id.description ?: ""

        subtitle.visibility = View.VISIBLE
        subtitle.text = subtitleText

        val selected = isSelected(itemData, callback)
        // The arguments are unselected first, then selected, so selected rows get "e92b" and other
        // rows get "e912".
        applyIcon(icon, selected, "e912", "e92b")
        if (selected) {
            checkIcon.setFontIcon("e91d")
        } else {
            // Unselected rows use a drawable resource, not a font glyph, for the check icon.
            checkIcon.setImageResource(DrawableIds.uncheckedIcon)
        }
        // The click listener is replaced on every bind, so a reused view reports the item it
        // currently shows.
        itemView.setOnClickListener {
            callback.onDeviceClicked(itemData.data)
        }
    }

    private fun isSelected(
        itemData: DiffItem<CastDevice2<RouteInfo>>,
        callback: CastMenuAdapter.Listener
    ): Boolean = callback.selectedId == itemData.data.id.id

    /**
     * The glyph is tinted with what ThemeColors.resolve returns for the theme's textColorPrimary,
     * with the defaultText color also passed in.
     */
    private fun applyIcon(
        imageView: ImageView,
        isSelected: Boolean,
        unselectedIcon: String,
        selectIcon: String
    ) {
        imageView.setImageDrawable(
            itemView.context.fontDrawable(
                iconCode = when {
                    isSelected -> selectIcon
                    else -> unselectedIcon
                },
                configure = {
                    color(
                        ThemeColors.resolve(
                            itemView.context,
                            android.R.attr.textColorPrimary,
                            ContextCompat.getColor(itemView.context, ColorRes2.defaultText)
                        )
                    )
                })
        )
    }

    companion object

}
