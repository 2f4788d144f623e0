/*
 * Shows a fixed list of actions as RecyclerView rows, each with a title, an icon and a download
 * progress bar, and reports a tapped row through a single-method listener. onCreateViewHolder
 * inflates the item layout and hands each holder the translator, config provider and listener.
 * bind stores the row's action so a row click can forward that action. Drawing the icon and the
 * progress state is delegated to bindActionView.
 */
package details.actions

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.ui.extensions.inflate
import features.AppConfigProvider
import dimens.DimensionIds
import tv.norvator.norvator_components.FontImageView

class ActionAdapter(
    private val translator: Translator,
    private val flavorConstants: AppConfigProvider,
    private val items: List<DetailsActionView.ActionType>,
    private val callback: ActionListener,
) : RecyclerView.Adapter<ActionAdapter.ActionViewHolder>() {

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return ActionViewHolder(translator, flavorConstants, parent.inflate(ResourceIds.actionItem), callback)
    }

    class ActionViewHolder(private val translator: Translator, private val flavorConstants: AppConfigProvider, itemView: View, private val callback: ActionListener) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Null until the first bind, so a click on a row that was never bound is ignored.
         */
        private var action: DetailsActionView.ActionType? = null
        private val actionIcon: FontImageView = itemView.findViewById(ViewIds.actionIcon)
        private val downloadProgressBar: ProgressBar = itemView.findViewById(ViewIds.downloadProgressBar)
        private val title: TextView = itemView.findViewById(ViewIds.actionTitle)

        init {
            // Registered once per holder but reads the action at click time, so a recycled holder
            // reports whatever action it was last bound to.
            itemView.setOnClickListener(::onItemClicked)
        }

        private fun onItemClicked(view: View) {
            action?.let {
                callback.onActionClicked(it)
            }
        }

        fun bind(action: DetailsActionView.ActionType) {
            // The width is read from a dimension resource and truncated to whole pixels by toInt,
            // and it is passed to the action before its icon is drawn below.
            action.setIconWidth(itemView.context.resources.getDimension(DimensionIds.actionIconWidth).toInt())
            this.action = action
            title.text = action.getTitle()
            actionIcon.bindActionView(translator, flavorConstants, action, downloadProgressBar)
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface ActionListener {
        fun onActionClicked(actionType: DetailsActionView.ActionType)
    }
}
