/*
 * Runs a rental flow in a dialog. The user picks a deal, enters a four-digit PIN, and the request
 * goes out through RentDialogCallback, whose handler reports back with showSuccess or showFailure.
 * The stage field decides what the two buttons do as the dialog moves from deal selection to PIN
 * validation to finish. The result goes to the supplied continuation: a PlayOutcome on success,
 * otherwise EmptyDealItem. The dialog then dismisses itself. Views are bound from the init block,
 * so every later method works on an inflated layout.
 */
package app.deals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.vod.PinView
import kotlin.coroutines.Continuation
import com.google.android.material.button.MaterialButton
import app.di.core.showKeyboard
import app.di.LayoutIds
import app.di.ViewIds
import kotlin.coroutines.resume
import app.di.DrawableIds
import app.di3.Translator
import app.ui.DateLabelFormatter
import app.ui.ListDividerDecoration

/**
 * Until the callback's handler calls showSuccess or showFailure, the dialog stays non-cancelable
 * with both buttons invisible.
 */
class RentDialog(
    private val rentModel: RentModel,
    private val dialogContext: Context,
    private val translator: Translator,
    private val appName: String,
    private val callback: RentDialogCallback,
    private val continuation: Continuation<RentOutcome>
) : AlertDialog(dialogContext) {

    /**
     * onActionButton and onNextButton branch on this value. It is changed only by resetToDeals,
     * showPinStage, showFailure and showSuccess.
     */
    private var stage = Stage.DEAL_SELECTION

    private var dealsAdapter: DealsAdapter? = null
    /**
     * Set by showSuccess or showFailure, then read in the FINISH stage to choose which outcome
     * finish resumes with.
     */
    private var isSuccess = false
    private var actionButton: MaterialButton? = null
    private var nextButton: MaterialButton? = null
    private var subtitle: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var pinView: PinView? = null
    private var progressbar: ContentLoadingProgressBar? = null
    private var voucher: String? = null

    init {
        setupView()
    }

    /**
     * When success is false, play is ignored. For example, OK after a failure calls finish(true,
     * false), which yields EmptyDealItem.
     */
    private fun finish(play: Boolean, success: Boolean) {
        if (success) {
            continuation.resume(PlayOutcome(play))
        } else {
            continuation.resume(EmptyDealItem)
        }
        dismiss()
    }

    private fun setupView() {
        val contentView = LayoutInflater.from(dialogContext).inflate(LayoutIds.dialog_rent, null, false)
        setView(contentView)
        // Binding runs from the constructor, so the child views exist before any button can be
        // pressed.
        bindViews(contentView)
    }

    private fun setupDeals() {
        // Without deals, nothing is built and dealsAdapter stays null. resetToDeals then retries
        // on each call, and submitPin returns early.
        val deals = rentModel.deals ?: return
        val owner = rentModel.assetOwner

        dealsAdapter = DealsAdapter(deals, owner, translator, appName, ::onDealSelected)

        recyclerView?.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            adapter = dealsAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            // A missing divider drawable only skips the decoration, because the adapter and layout
            // manager are already set.
            val divider =
                ContextCompat.getDrawable(context, DrawableIds.list_divider) ?: return@apply
            addItemDecoration(ListDividerDecoration(divider).apply { setDrawLastItemDivider(true) })
        }
    }

    /**
     * The selection lives in the adapter. showPinStage and submitPin read it back through
     * selectedDeal.
     */
    private fun onDealSelected(deal: AssetDeal) {
        dealsAdapter?.selectDeal(deal)
    }

    private fun bindViews(contentView: View) {
        contentView.findViewById<TextView>(ViewIds.title).text = rentModel.assetTitle

        actionButton = contentView.findViewById<MaterialButton>(ViewIds.action_button)?.apply {
            setOnClickListener(::onActionClick)
        }

        nextButton = contentView.findViewById<MaterialButton>(ViewIds.next_button)?.apply {
            setOnClickListener(::onNextClick)
        }

        subtitle = contentView.findViewById(ViewIds.subtitle)
        recyclerView = contentView.findViewById(ViewIds.deals_list)
        pinView = contentView.findViewById(ViewIds.pin_view)
        progressbar = contentView.findViewById(ViewIds.progressbar)

        // Starts in the first stage, which also builds the deal list.
        resetToDeals()
    }

    private fun onActionClick(view: View) {
        onActionButton()
    }

    private fun onNextClick(view: View) {
        onNextButton()
    }

    /**
     * In DEAL_SELECTION the action button is hidden, so that case falls to the empty branch.
     */
    private fun onActionButton() {
        when (stage) {
            Stage.PIN_VALIDATION -> resetToDeals()
            Stage.FINISH -> finish(false, isSuccess)
            else -> {
            }
        }
    }

    private fun onNextButton() {
        // Next always moves forward: from selection to PIN entry, from PIN entry to submission,
        // and from finish to an outcome with play true.
        when (stage) {
            Stage.DEAL_SELECTION -> showPinStage()
            Stage.PIN_VALIDATION -> submitPin()
            Stage.FINISH -> finish(true, isSuccess)
            else -> {
            }
        }
    }

    private fun submitPin() {
        val pin = pinView?.getPin()
        // Only four-character PINs are sent. For example, "123" leaves the dialog unchanged on the
        // PIN stage.
        if (pin == null || pin.length != 4) return

        val deal = dealsAdapter?.selectedDeal ?: return

        // While the request runs, the stage stays PIN_VALIDATION and the dialog offers no way out
        // until a result method restores the buttons and cancelability.
        setCancelable(false)

        progressbar?.show()
        subtitle?.text = translator.translate("sg.ui.vod.renting.progress")
        recyclerView?.visibility = View.GONE
        actionButton?.visibility = View.INVISIBLE
        nextButton?.visibility = View.INVISIBLE
        // The PIN was already copied into pin, so clearing the view only makes a retry start
        // empty.
        pinView?.clearPin()

        // The dialog passes itself so the handler can report the result back through showSuccess
        // or showFailure.
        callback.onRentRequested(this, rentModel, deal, pin, voucher)
    }

    private fun MaterialButton.showButton(textToShow: String) {
        text = textToShow
        visibility = View.VISIBLE
    }

    // On tablets a hidden button keeps its space in the layout.
    private fun MaterialButton.setButtonVisible(show: Boolean) {
        val tablet = DateLabelFormatter.isTablet(this.context)
        if (tablet) visibility = if (show) View.VISIBLE else View.INVISIBLE
        else visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun resetToDeals() {
        // The adapter is created only once, so going back from the PIN stage keeps the earlier
        // selection.
        if (dealsAdapter == null) setupDeals()

        recyclerView?.visibility = View.VISIBLE
        subtitle?.text = translator.translate(
            "sg.ui.message.rent.durations",
            rentModel.activationPeriodInDays,
            rentModel.rentalPeriodInHours
        )
        nextButton?.text = translator.translate("sg.ui.action.next")
        actionButton?.setButtonVisible(false)
        pinView?.clearPin()
        pinView?.visibility = View.GONE

        stage = Stage.DEAL_SELECTION
    }

    private fun showPinStage() {
        // With no deal selected, the price falls back to 0.
        val price = dealsAdapter?.selectedDeal?.price ?: 0
        val priceString = UViewVod.getPriceString(context, price, appName, translator)

        recyclerView?.visibility = View.GONE
        subtitle?.text = translator.translate("sg.ui.transaction.pin")
        nextButton?.text = translator.translate("sg.ui.action.rent.for", priceString)
        actionButton?.showButton(translator.translate("sg.ui.action.back"))
        pinView?.apply {
            visibility = View.VISIBLE
            // Focus is requested before the keyboard opens so that typing lands in the PIN view.
            requestFocus()
            context.showKeyboard(this)
        }

        stage = Stage.PIN_VALIDATION
    }

    /**
     * Leaves only the OK button. In FINISH it resumes with EmptyDealItem, because isSuccess is
     * false.
     */
    fun showFailure(translatedLabel: String) {
        setCancelable(true)
        progressbar?.hide()
        isSuccess = false
        subtitle?.text = translatedLabel
        nextButton?.apply {
            visibility = View.VISIBLE
            text = translator.translate("sg.ui.action.ok")
        }
        actionButton?.setButtonVisible(false)

        stage = Stage.FINISH
    }

    /**
     * Must be called from a coroutine. Watch finishes with play true and Watch later with play
     * false, both as a PlayOutcome.
     */
    suspend fun showSuccess(response: RentResponse) {
        setCancelable(true)
        progressbar?.hide()
        isSuccess = true
        subtitle?.text = translator.translateLabel(response.label, response.labelParams)
        nextButton?.showButton(translator.translate("sg.ui.action.watch"))
        actionButton?.showButton(translator.translate("sg.ui.action.watch.later"))

        stage = Stage.FINISH
    }

    /**
     * As a fun interface, it can be supplied as a lambda.
     */
    fun interface RentDialogCallback {
        fun onRentRequested(
            dialog: RentDialog,
            rentModel: RentModel,
            deal: AssetDeal,
            pin: String,
            voucher: String?
        )
    }

    private enum class Stage {
        DEAL_SELECTION, PIN_VALIDATION, FINISH
    }
}
