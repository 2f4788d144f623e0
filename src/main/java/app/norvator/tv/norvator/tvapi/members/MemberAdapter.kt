/*
 * Lists member avatars in a RecyclerView. It inflates one avatar item per entry and gives each
 * MemberViewHolder its MemberIcon and the shared selection listener. The adapter owns the list,
 * which is changed only through replaceAvatars.
 */
package app.norvator.tv.norvator.tvapi.members

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.norvator.tv.norvator.model.tvapi.MemberIcon

internal class MemberAdapter(
    private val callback: OnMemberClickListener
) : RecyclerView.Adapter<MemberViewHolder>() {

    interface OnMemberClickListener {
        fun onMemberSelected(memberIcon: MemberIcon)
    }

    private val avatars = ArrayList<MemberIcon>()

    override fun getItemCount() = avatars.size

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(
            avatars[position],
            callback
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(ResourceIds.memberAvatarItem, parent, false)
        return MemberViewHolder(itemView)
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen. The full refresh redraws every row, even when the list is unchanged.
     */
    fun replaceAvatars(avatars: List<MemberIcon>) {
        this.avatars.clear()
        this.avatars.addAll(avatars)
        notifyDataSetChanged()
    }
}
