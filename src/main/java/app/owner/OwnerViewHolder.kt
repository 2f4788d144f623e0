/*
 * Binds one owner tile: it sizes the tile to the dimensions the adapter computed, shows the
 * owner's icon and reports taps by position through the relay it is given.
 */
package app.owner

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.models.owner.getIcon
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.di.ViewIds
import app.ui.extensions.loadImage
import app.reactive.RelaySubject
import app.di.DrawableIds

class OwnerViewHolder(
  itemView: View, clickedSub: RelaySubject<Int>, private val recommendedWidthForRegular: Int, private val recommendedHeight: Int
) : RecyclerView.ViewHolder(itemView) {
  private var ownerIcon: ImageView

  init {
    itemView.setOnClickListener { onItemClicked(clickedSub, it) }
    ownerIcon = itemView.findViewById(ViewIds.ownerIcon)
  }

  private fun onItemClicked(clickedSub: RelaySubject<Int>, view: View) {
    // adapterPosition can be -1 when the holder has no bound position, and the adapter filters
    // such values out.
    clickedSub.accept(adapterPosition)
  }

  fun bind(owner: AssetOwner) {
    (itemView.layoutParams as RecyclerView.LayoutParams).apply {
      height = recommendedHeight
      width = recommendedWidthForRegular
    }.also { itemView.layoutParams = it }

    // Load the owner's icon with a placeholder.
    ownerIcon.loadImage(owner.getIcon()) {
      placeholder(DrawableIds.ownerPlaceholder)
    }
  }
}
