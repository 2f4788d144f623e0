package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.LayoutIds
import app.di.ViewIds
import app.ui.extensions.inflate
import listitems.BaseViewHolder
import listitems.DiffItem

/** The "add member" tile of the member list: its text, and a click that opens an empty editor. */
class FilterDividerDecoration(itemView: View) : BaseViewHolder<DiffItem<String>, MemberListAdapter.MemberCallback>(itemView) {

    private val text: TextView? = itemView.findViewById(ViewIds.memberNickname)

    override fun bind(itemData: DiffItem<String>, callback: MemberListAdapter.MemberCallback, payloads: List<Bundle>?) {
        text?.text = itemData.data
        itemView.setOnClickListener { callback.onAddMemberClick() }
    }

    companion object {
        private const val KEY_TEXT = "text"

        fun create(
            parent: ViewGroup,
            calculateItemWidth: Boolean,
            isFromSettings: Boolean,
            transformation: (View, ViewGroup, Boolean) -> View
        ): FilterDividerDecoration {
            val view = parent.inflate(LayoutIds.memberIconItem)
            // Sized as a member tile, never as the selected one.
            if (calculateItemWidth) transformation(view, parent, false)
            return FilterDividerDecoration(view)
        }

        /** The new text when it changed, else null. */
        fun diffFinder(): (Any, Any) -> Bundle? = { old, new ->
            if (old != new) Bundle().apply { putString(KEY_TEXT, new.toString()) } else null
        }
    }
}
