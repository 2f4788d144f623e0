package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.di.ViewIds
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import listitems.BaseViewHolder
import listitems.DiffItem
import views.applyTransitionName

/**
 * A member tile: the avatar, the nickname and, in edit mode, the edit icon. A click opens the
 * editor in edit mode and picks the member otherwise.
 */
abstract class BaseMemberViewHolder(
    itemView: View,
    open val isFromSettings: Boolean
) : BaseViewHolder<DiffItem<Member>, MemberListAdapter.MemberCallback>(itemView) {

    /** In chooser mode the tile of the callback's current member shows as selected. */
    open val isInChooserMode: Boolean
        get() = true

    private val avatar: MemberAvatar? = itemView.findViewById(ViewIds.member_avatar)
    private val editIcon: View? = itemView.findViewById(ViewIds.memberEditIcon)
    private val nickname: TextView? = itemView.findViewById(ViewIds.memberNickname)

    override fun bind(itemData: DiffItem<Member>, callback: MemberListAdapter.MemberCallback, payloads: List<Bundle>?) {
        val member = itemData.data
        if (payloads.isNullOrEmpty()) {
            avatar?.setAvatar(member.icon.url)
            nickname?.text = member.name
            // The names MemberEditFragment gives its avatar and edit icon, for the shared transition.
            avatar?.applyTransitionName(member.id + "avatar")
            editIcon?.applyTransitionName(member.id + "edit")
        } else {
            payloads.forEach { payload ->
                payload.getString(Filter.KEY_ICON)?.let { avatar?.setAvatar(it) }
                payload.getString(Filter.KEY_NAME)?.let { nickname?.text = it }
            }
        }
        editIcon?.visibility = if (callback.editMode) View.VISIBLE else View.GONE
        itemView.isSelected = isInChooserMode && member.id == callback.currentSelectedMemberId
        itemView.setOnClickListener {
            if (callback.editMode) {
                callback.onMemberClick(member, avatar ?: itemView, editIcon ?: itemView)
            } else {
                callback.onMemberSelected(member.id)
            }
        }
    }
}
