/*
 * Inflates the member item layout and wraps it in a MemberItemViewHolder. When calculateItemWidth
 * is set, the inflated view is first passed to the caller's transformation. The isFromSettings
 * flag is forwarded to both the transformation and the holder.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.View
import android.view.ViewGroup
import app.ui.extensions.inflate
import app.di.ResourceIds

class MemberItemViewHolder(
    itemView: View,
    override val isFromSettings: Boolean
) : BaseMemberViewHolder(itemView, isFromSettings) {

    companion object Factory {

        fun create(
            parent: ViewGroup,
            calculateItemWidth: Boolean,
            isFromSettings: Boolean,
            transformation: (View, ViewGroup, Boolean) -> View
        ): MemberItemViewHolder {

            val itemView = parent.inflate(ResourceIds.item_member)
            if (calculateItemWidth) {
                transformation.invoke(itemView, parent, isFromSettings)
            }
            return MemberItemViewHolder(itemView, isFromSettings)
        }
    }
}
