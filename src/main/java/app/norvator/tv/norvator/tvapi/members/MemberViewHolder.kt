/*
 * Shows one member as a circular avatar and reports a click on it to the listener with that
 * member's icon.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.ui.extensions.loadImage
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import com.bumptech.glide.load.resource.bitmap.CircleCrop

internal class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar: AppCompatImageView = itemView.findViewById(ViewIds.memberAvatar)
    private val editIcon: AppCompatImageView = itemView.findViewById(ViewIds.memberEditIcon)
    private val nickname: TextView = itemView.findViewById(ViewIds.memberNickname)

    fun bind(memberIcon: MemberIcon, callback: MemberAdapter.OnMemberClickListener) {
        // The edit icon and nickname are hidden on every bind, so a recycled row never keeps them
        // visible.
        editIcon.visibility = View.GONE
        nickname.visibility = View.GONE
        // Loads the image from the icon URL, with a CircleCrop transform added in the request
        // block.
        avatar.loadImage(
            memberIcon.url
        ) {
            transform(CircleCrop())
        }
        avatar.setOnClickListener {
            callback.onMemberSelected(memberIcon)
        }
    }
}
