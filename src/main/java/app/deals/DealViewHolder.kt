/*
 * Inflates one deal row and fills it from a DealModel. bind sets the check icon, the title with
 * the formatted price and the owner logo. Row clicks go to the adapter's listener, which receives
 * only the bare deal.
 */
package app.deals

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.LayoutIds
import app.di.ViewIds
import app.di3.Translator
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.pickImageUrl
import app.ui.extensions.inflate
import com.bumptech.glide.Glide
import tv.norvator.norvator_components.FontImageView
import app.di.DrawableIds

class DealViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val appName: String,
    private val owner: AssetOwner?
) : RecyclerView.ViewHolder(parent.inflate(LayoutIds.partial_rent_dialog_subscription_item)) {

    fun bind(dealModel: DealModel, callback: DealsAdapter.DealSelectionListener) {
        itemView.setOnClickListener {
            notifyDealClicked(callback, dealModel, it)
        }

        // Both branches set the icon because holders are recycled, so a reused row must not keep
        // the previous deal's check state; a missing view skips the step.
        itemView.findViewById<FontImageView>(ViewIds.deal_check_icon)?.also {
            if (dealModel.isChecked) {
                it.setFontChar("e91d")
            } else {
                it.setImageResource(DrawableIds.deal_unchecked)
            }
        }

        // A deal with no price is formatted as price 0.
        val price = UViewVod.getPriceString(
            itemView.context,
            dealModel.deal.price ?: 0,
            appName,
            translator
        )

        itemView.findViewById<TextView>(ViewIds.deal_title)?.also {
            // A missing name makes the title a space followed by the price.
            it.text = "${dealModel.deal.name ?: ""} $price"
        }

        // The logo is loaded and shown only when the adapter was given an owner; otherwise the
        // view is removed from layout.
        itemView.findViewById<ImageView>(ViewIds.owner_logo)?.also {
            if (owner != null) {
                Glide.with(itemView.context)
                    .load(owner.pickImageUrl()?.url)
                    .dontAnimate()
                    .into(it)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    private fun notifyDealClicked(
        callback: DealsAdapter.DealSelectionListener,
        dealModel: DealModel,
        view: View
    ) {
        callback.onDealSelected(dealModel.deal)
    }
}
