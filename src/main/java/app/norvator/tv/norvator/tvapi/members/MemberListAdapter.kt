/*
 * Feeds a RecyclerView with member rows built from a MemberAdapterModel. updateFromModel stores
 * the model's members and texts, then rebuildItems turns them into DiffItem rows: an optional
 * title, one row per member and an optional add row, each tagged with a view type.
 * onCreateViewHolder picks a holder for each view type, and the member and add holders get the
 * transformation lambda, which sizes each view through computeItemWidth. Edit and settings state
 * is read from the shared MemberCallback on every rebuild, so its flags must be set before
 * rebuildItems runs.
 */
package app.norvator.tv.norvator.tvapi.members

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import app.injection2.moveSelectedToTop
import app.di.ViewIds
import listitems.BaseViewHolder
import listitems.DiffCallback
import listitems.DiffItem
import res.BoolRes
import res.DimenRes

class MemberListAdapter(
        val callback: MemberCallback,
        val isFromSettings: Boolean = false
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * settingsMode is a val on the callback, so the value read on first access stays correct for
     * the adapter's lifetime.
     */
    private val calculateItemWidth: Boolean by lazy {
        callback.settingsMode
    }

    /**
     * When set, this member is moved to the top outside edit and settings modes; null keeps the
     * model's order.
     */
    private var selectedMemberId: String? = null

    /**
     * getItemCount, getItemViewType and binding all index into this list, so it is replaced only
     * after the diff against its old contents has been dispatched.
     */
    private val items = ArrayList<DiffItem<Any>>()
    private val members = ArrayList<Member>()

    private var addMemberText = ""
    private var editMembersText = ""
    private var defMemberName = ""
    private var whoIsWatchingText = ""

    /**
     * Stays -1 until the first model arrives, so the add row, which needs members.size below this
     * value, cannot appear before then.
     */
    private var maxMembersCount = -1

    /**
     * Sets the item width to the computed size and the height to WRAP_CONTENT (-2), makes the
     * avatar square at that size, and returns the same view.
     */
    private val transformation: (View, ViewGroup, Boolean) -> View = { v: View, parent: ViewGroup, bIfSelected: Boolean ->
        val itemSize = computeItemWidth(v, parent, bIfSelected, isFromSettings)
        v.layoutParams = ViewGroup.MarginLayoutParams(itemSize, -2)

        val avatarView = v.findViewById<MemberAvatar>(ViewIds.member_avatar)
        avatarView?.layoutParams?.let {
            it.width = itemSize
            it.height = itemSize
        }
        v
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        val item = items[position]
        (holder as? BaseViewHolder<Any, MemberCallback>)?.bind(item, callback)
    }

    /**
     * Only Bundle payloads reach the holder; payloads of other types are dropped.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int, payloads: MutableList<Any>) {
        (holder as? BaseViewHolder<Any, MemberCallback>)?.bind(items[position], callback, payloads.filterIsInstance<Bundle>())
    }

    // View types: 0 title, 1 member, 2 add member, 3 selected member in settings
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> {
        return when (viewType) {
            0 -> {
                TextItemViewHolder.create(parent)
            }
            1 -> {
                MemberIconViewHolder.create(parent, calculateItemWidth, isFromSettings, transformation)
            }
            2 ->
                FilterDividerDecoration.create(parent, calculateItemWidth, isFromSettings, transformation)
            3 -> {
                MemberItemViewHolder.create(parent, calculateItemWidth, isFromSettings, transformation)
            }
            else -> throw IllegalArgumentException("Received unsupported itemViewType: $viewType")
        }
    }

    /**
     * Example: 3 members, max 5, neither mode, selected "2" gives title, member 2, the other two
     * members and the add row, for 5 rows.
     */
    fun rebuildItems(isEditModeChagned: Boolean) {
        val newItems = ArrayList<DiffItem<Any>>()

        val itemsToIterate: List<Member> = if(callback.editMode || callback.settingsMode) {
            members
        } else {
            newItems.add(DiffItem(0, whoIsWatchingText))
            selectedMemberId?.let { members.moveSelectedToTop(it) } ?: members
        }

        itemsToIterate.forEach { member ->
            if (member.id == "0" && (member.label != null || member.name == "sg.ui.member.default.name")) {
                member.name = defMemberName
            }
            if ((member.id == callback.currentSelectedMemberId) && callback.settingsMode && isFromSettings) {
                // id.toInt() requires numeric member ids; a non-numeric id throws
                // NumberFormatException.
                newItems.add(DiffItem(viewType = 3, data = member, id = member.id.toInt(), diffFinder = Filter.diffFinder()))
            } else {
                newItems.add(DiffItem(viewType = 1, data = member, id = member.id.toInt(), diffFinder = Filter.diffFinder()))
            }

        }
        // The add row is left out in edit mode and once the member count reaches maxMembersCount.
        if (members.size < maxMembersCount && !callback.editMode) {
            newItems.add(DiffItem(2, addMemberText, diffFinder = FilterDividerDecoration.diffFinder()))
        }

        // A diff is computed only when the old list had at least 2 rows; otherwise only the full
        // refresh below updates the view.
        val diffDispatched = items.size >= 2
        if (diffDispatched) {
            val diffUtil = DiffUtil.calculateDiff(DiffCallback(items, newItems, isEditModeChagned))
            diffUtil.dispatchUpdatesTo(this)
        }

        // The list is swapped right after dispatching, so positions reported by the diff match the
        // new contents when rows are rebound.
        items.clear()
        items.addAll(newItems)
        // A full refresh follows every rebuild except an edit-mode change with a dispatched diff,
        // so only that case relies on the animated diff updates.
        if (!isEditModeChagned || !diffDispatched) {
            notifyDataSetChanged()
        }
    }

    /**
     * Updates internal data from given [MemberAdapterModel] and rebuilds internal UI representation
     */
    fun updateFromModel(model: MemberAdapterModel) {
        members.clear()
        members.addAll(model.members)

        maxMembersCount = model.maxMemberCount
        addMemberText = model.addMemberText
        defMemberName = model.defaultMemberName
        editMembersText = model.editMemberText
        whoIsWatchingText = model.whoIsWatchingText
        selectedMemberId = model.selectedMemberId
        rebuildItems(false)
    }

    /**
     * Shared with the holders: settingsMode is fixed at construction, while editMode and
     * currentSelectedMemberId can change and are read on each rebuild.
     */
    abstract class MemberCallback(val settingsMode: Boolean = false) {
        var editMode: Boolean = false
        /**
         * Defaults to "0", the same id that rebuildItems treats as the default member.
         */
        var currentSelectedMemberId: String = "0"
        abstract fun onMemberSelected(id: String)
        abstract fun onMemberClick(member: Member, sharedAvatar: View, sharedEdit: View)
        abstract fun onAddMemberClick()

    }

    companion object {

        private const val VISIBLE_ITEMS_ON_PHONES = 3.5f

        private fun getSettingsItemPadding(context: Context, isFromSettings: Boolean): Int {
            return if (isFromSettings) {
                context.resources.getDimensionPixelSize(DimenRes.activity_horizontal_margin)
            } else {
                0
            }
        }

        /**
         * Starts from screen width minus the parent's left padding. Returns WRAP_CONTENT when the
         * parent is not a RecyclerView or has no decorations; otherwise reads the first
         * decoration's left offset and picks the tablet or phone formula from the tablet_layout
         * flag.
         */
        fun computeItemWidth(itemView: View, parent: ViewGroup, selectedMember: Boolean, isFromSettings: Boolean): Int {
            val parentWidth = itemView.context.resources.displayMetrics.widthPixels - parent.paddingLeft
            val itemPadding = getSettingsItemPadding(itemView.context, isFromSettings)

            val recyclerView = parent as? RecyclerView ?: return ViewGroup.LayoutParams.WRAP_CONTENT
            if (recyclerView.itemDecorationCount > 0) {
                val outRect = Rect()
                recyclerView.getItemDecorationAt(0).getItemOffsets(outRect, itemView, recyclerView, RecyclerView.State())

                return if (parent.context.resources.getBoolean(BoolRes.tablet_layout)) {
                    calculateItemWidthForRecycler(parentWidth, recyclerView, outRect.left, itemPadding, selectedMember)
                } else {
                    calculateItemWidthForPhones(parentWidth, outRect.left, itemPadding, selectedMember)
                }
            } else {
                return ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        private fun calculateItemWidthForPhones(width: Int, itemPadding: Int, offset: Int, selectedMember: Boolean): Int {
            // Example: width 1000, itemPadding 20, offset 10 gives (1000 - ceil(3.5)*20 - 10) /
            // 3.5 = 910 / 3.5 = 260.
            val itemWidth = ((width - (Math.ceil(VISIBLE_ITEMS_ON_PHONES.toDouble()) * itemPadding) - offset) / VISIBLE_ITEMS_ON_PHONES).toInt()
            return (if (selectedMember) offset else 0) + itemWidth
        }

        private fun calculateItemWidthForRecycler(width: Int, recyclerView: RecyclerView, itemPadding: Int, offset: Int, selectedMember: Boolean): Int {
            // The adapter's item count decides whether the default size is kept; the adapter!!
            // below requires an attached adapter.
            val itemWidthDef = recyclerView.context.resources.getDimensionPixelSize(DimenRes.member_item_size)
            val itemWidthWithSelPadding = (if (selectedMember) offset else 0) + itemWidthDef
            val devItems = width / (itemWidthWithSelPadding + itemPadding)
            // If every item fits at the default size, that size is returned, plus offset when
            // selected. Otherwise the width is shrunk to fit devItems and a half items. Example:
            // width 1000, default 200, padding 20, offset 0 gives devItems 4; with 6 items, (1000
            // - 5*20 - 0) / 4.5 = 200.
            return if (devItems >= recyclerView.adapter!!.itemCount) {
                (if (selectedMember) offset else 0) + itemWidthDef
            } else ((width - ((devItems + 1) * itemPadding) - offset) / (devItems + 0.5f)).toInt() + if (selectedMember) offset else 0
        }
    }
}
