/*
 * Defines the holder for a member icon cell, which never reports chooser mode. Its factory
 * inflates the item layout and, only when calculateItemWidth is set, applies the caller's
 * transformation to the view against its parent with chooser mode passed as false.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.View
import android.view.ViewGroup
import app.ui.extensions.inflate
import app.di.LayoutIds

class MemberIconViewHolder(
        itemView: View,
        isFromSettings: Boolean
) : BaseMemberViewHolder(itemView, isFromSettings) {
    override val isInChooserMode: Boolean
        get() = false

    companion object Factory {
        fun create(
                parent: ViewGroup,
                calculateItemWidth: Boolean,
                isFromSettings: Boolean,
                transformation: (item: View, parent: ViewGroup, isChooserMode: Boolean) -> View
        ): MemberIconViewHolder {
            val view = parent.inflate(LayoutIds.memberIconItem)
            if (calculateItemWidth) transformation(view, parent, false)
            val lp = view.layoutParams

            return MemberIconViewHolder(view, isFromSettings)
        }
    }
}
