/*
 * Shows a plain string row in the member list, using a TextView built in code rather than
 * inflated. create styles it through a theme wrapper, fills the parent's width, wraps its height
 * and gives it equal top and bottom margins.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.di.StringIds
import app.di.DimenIds
import listitems.BaseViewHolder
import listitems.DiffItem

class TextItemViewHolder(itemView: View) : BaseViewHolder<DiffItem<String>, MemberListAdapter.MemberCallback>(itemView) {

    /**
     * The callback and payloads are ignored. The cast holds for holders built by create, which
     * passes an AppCompatTextView.
     */
    override fun bind(
        itemData: DiffItem<String>,
        callback: MemberListAdapter.MemberCallback,
        payloads: List<Bundle>?
    ) {
        (itemView as TextView).text = itemData.data
    }

    companion object {
        fun create(parent: ViewGroup): TextItemViewHolder = TextItemViewHolder(
            AppCompatTextView(ContextThemeWrapper(parent.context, StringIds.textItemStyle)).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = parent.context.resources.getDimensionPixelSize(DimenIds.textItemMargin)
                    // Assigned after topMargin, so both margins equal the dimension read just
                    // above.
                    bottomMargin = topMargin
                }
            }
        )
    }
}
