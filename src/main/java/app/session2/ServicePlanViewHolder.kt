/*
 * Binds one selectable service plan row. The title comes from the plan duration in the holder's
 * language, and the price is formatted. A checked or unchecked icon shows the selection state. The
 * tag and the expiry subtitle appear only when the plan is current. A tap passes the plan to the
 * PlanClickListener given to bind.
 */
package app.session2

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.packages.ServicePlanModel
import app.norvator.tv.norvator.tvapi.library.collection.bindTag
import app.ui.extensions.inflate
import app.ui.extensions.setTextOrGone
import dateformat.DateFormatUtils
import helpers.findTextForLang
import listitems.BaseViewHolder
import listitems.DiffItem
import app.di.ResourceIds
import app.di.StringIds
import app.di.ViewIds
import app.di.DrawableIds
import app.di3.Translator
import tv.norvator.norvator_components.FontImageView
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class ServicePlanViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val locale: Locale,
    private val langCode: String
) : BaseViewHolder<DiffItem<ServicePlanModel>, ServicePlanViewHolder.PlanClickListener>(parent.inflate(ResourceIds.servicePlanItem)) {

    companion object
    private val title = itemView.findViewById<TextView>(ViewIds.title)
    private val subtitle = itemView.findViewById<TextView>(ViewIds.subtitle)
    private val price = itemView.findViewById<TextView>(ViewIds.price)
    private val tag = itemView.findViewById<TextView>(ViewIds.tag)
    private val checkIcon = itemView.findViewById<FontImageView>(ViewIds.checkIcon)

    /**
     * The expiry is in seconds since the epoch. It is turned into milliseconds for Date, formatted
     * with the locale's pattern, and passed into the translated expiry text. For example,
     * 1_700_000_000 becomes Date(1_700_000_000_000).
     */
    private fun formatExpiry(expiry: Long) =
        translator.translate("sg.ui.inapppurchase.expiry",
            Date(TimeUnit.SECONDS.toMillis(expiry)).let {
                DateFormatUtils.format(it, locale, DateFormatUtils.getPattern(locale))
            })

    override fun bind(itemData: DiffItem<ServicePlanModel>, callback: PlanClickListener, payloads: List<Bundle>?) {
        val plan = itemData.data.plan

        // A plan whose current is false or null passes null to bindTag, so only the current plan
        // shows its tag.
        tag.bindTag(plan.takeIf { it.current == true }?.tag)

        // Both branches set the icon, so a recycled row never keeps the other state.
        if (itemData.data.isChecked) {
            // icon-font glyph code for the checked state
            checkIcon.setIcon("e91d")
        }
        else {
            checkIcon.setImageResource(DrawableIds.uncheckedIcon)
        }
        title.text = plan.duration?.findTextForLang(langCode)?.text
        // A null price leaves the text null instead of being formatted.
        price.text = plan.price?.let { context.getString(StringIds.priceFormat, it)}

        // The subtitle gets text only when the plan is current and has an expiryDate. Otherwise
        // setTextOrGone receives null.
        subtitle.setTextOrGone(plan.takeIf { it.current == true }?.expiryDate?.let { formatExpiry(it) })

        // The listener is replaced on each bind, so a tap reports the plan last bound to this row.
        itemView.setOnClickListener {
            callback.onPlanSelected(plan)
        }
    }

    /**
     * The host supplies this and it is passed in as the callback to bind. onPlanSelected receives
     * the raw ServicePlan rather than the wrapping model.
     */
    interface PlanClickListener {
        fun onPlanSelected(plan: ServicePlan)
    }
}
