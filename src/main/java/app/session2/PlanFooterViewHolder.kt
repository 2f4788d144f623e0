package app.session2

import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.norvator.tv.norvator.model.packages.PackageDetailsModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import ui.input.setDebouncedClickListener
import com.google.android.material.button.MaterialButton
import helpers.findTextForLang
import html.htmlToSpanned
import listitems.BaseViewHolder
import listitems.DiffItem
import res.R
import spans.appendSpan
import app.di3.Translator
import app.ui.extensions.inflate

class PlanFooterViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val langCode: String,
    private val shouldShowTerms: Boolean,
    private val shouldShowPrivacy: Boolean
) : BaseViewHolder<PackageDetailsModel, PlanFooterViewHolder.PlanActionListener>(
    parent.inflate(R.layout.item_plan_footer)
) {

    interface PlanActionListener {
        fun onPlanDetailsClicked(selectedPlan: ServicePlan)
        fun onActionClicked(selectedPlan: ServicePlan)
        fun onLegalLinkClicked(purchaseUrl: LegalLink)
    }

    enum class LegalLink(val key: String) {
        TERMS("sg.ui.inapppurchase.terms"),
        PRIVACY("sg.ui.inapppurchase.privacy")
    }

    private val titleWithService: TextView = itemView.findViewById(R.id.title_with_service)
    private val autorenew: TextView = itemView.findViewById(R.id.autorenew)
    private val shortDesc: TextView = itemView.findViewById(R.id.short_desc)
    private val fullDesc: TextView = itemView.findViewById(R.id.full_desc)
    private val actionButton: MaterialButton = itemView.findViewById(R.id.action_button)

    override fun bind(itemData: DiffItem<PackageDetailsModel>, callback: PlanActionListener, payloads: List<Bundle>?) {
        val selectedPlan = itemData.getData().selectedPlan
        val packageData = itemData.getData().packageData
        val serviceDescription = packageData.serviceDescription?.findTextForLang(langCode)?.text
        shortDesc.apply {
            text = serviceDescription
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                selectedPlan?.let { callback.onPlanDetailsClicked(selectedPlan) }
            }
        }

        titleWithService.text = selectedPlan?.header?.findTextForLang(langCode)?.text
        autorenew.isVisible = selectedPlan?.isAutoRenew == true
        autorenew.text = translator.translate("sg.ui.inapppurchase.autorenew")

        fullDesc.text = selectedPlan?.shortDescription?.findTextForLang(langCode)?.text?.htmlToSpanned()

        val actionLabel = selectedPlan?.actionLabel?.findTextForLang(langCode)?.text
        actionButton.isVisible = !actionLabel.isNullOrBlank()
        actionButton.text = actionLabel
        actionButton.setDebouncedClickListener {
            if (selectedPlan != null)
                callback.onActionClicked(selectedPlan)
        }

        itemView.findViewById<TextView>(R.id.legal_links).apply {
            isVisible = shouldShowTerms || shouldShowPrivacy
            movementMethod = LinkMovementMethod()
            text = SpannableStringBuilder().apply {
                if (shouldShowTerms) appendLegalLink(callback, LegalLink.TERMS)
                if (shouldShowTerms && shouldShowPrivacy) append(" | ")
                if (shouldShowPrivacy) appendLegalLink(callback, LegalLink.PRIVACY)
            }
        }
    }

    private fun SpannableStringBuilder.appendLegalLink(
        callback: PlanActionListener,
        purchaseUrl: LegalLink
    ) = apply {
        val termsClickable = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                // Leave the link text unstyled
            }

            override fun onClick(widget: View) {
                callback.onLegalLinkClicked(purchaseUrl)
            }
        }
        appendSpan(
            translator.translate(purchaseUrl.key),
            termsClickable,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
}
