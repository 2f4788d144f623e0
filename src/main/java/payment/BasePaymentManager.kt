package payment

import android.app.Activity
import android.content.Context
import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider
import app.di.core.PurchaseReceiptValidator
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.payment.PurchaseResponse
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import session.SessionInvalidator

/**
 * The store-independent part of buying a plan. A store receipt counts only once the server has
 * validated it: then the purchase is completed in the store, the session is renewed so that it
 * carries the new entitlements, and [ContentEvent.Done] is sent. Any other answer is an
 * [ContentEvent.ErrorEvent] and the purchase stays unpaid.
 */
abstract class BasePaymentManager(
    private val scope: CoroutineScope,
    private val receiptManager: PurchaseReceiptValidator,
    private val sessionInvalidator: SessionInvalidator,
    private val event: MutableSharedFlow<ContentEvent>,
) {

    /** What the purchase screens show; [message] is a translation key or text. */
    sealed class ContentEvent(val message: String?) {
        object Loading : ContentEvent(null)
        class Done(message: String? = null) : ContentEvent(message)
        class ErrorEvent(message: String?, val errorCode: String? = null) : ContentEvent(message)
    }

    /** Receipts of new store purchases, or a null receipt with the error of a failed one. */
    abstract val receiptData: MutableSharedFlow<Pair<ReceiptData?, String?>>

    abstract suspend fun initialize(context: Context)

    abstract suspend fun launchPurchase(activity: WeakReference<Activity>, plan: ServicePlan)

    /** Completes in the store the purchase of a validated receipt. */
    abstract suspend fun verifyReceipt(receiptData: ReceiptData)

    /** Started on first use, as [receiptData] is set up by the subclass after this constructor. */
    private val receiptCollector by lazy {
        scope.launch {
            receiptData.collect { (receipt, error) ->
                if (receipt != null) validateReceipt(receipt)
                else event.emit(ContentEvent.ErrorEvent(error ?: GENERIC_ERROR))
            }
        }
    }

    suspend fun initSdk(context: Context) {
        receiptCollector
        initialize(context)
    }

    fun events(): Flow<ContentEvent> {
        receiptCollector
        return event
    }

    suspend fun purchase(activity: WeakReference<Activity>, plan: ServicePlan) {
        receiptCollector
        event.emit(ContentEvent.Loading)
        launchPurchase(activity, plan)
    }

    protected suspend fun validateReceipt(receiptData: ReceiptData) {
        event.emit(ContentEvent.Loading)
        when (val result = receiptManager.verifyReceipt(receiptData)) {
            is SuccessResult<PurchaseResponse> -> {
                val response = result.data
                if (response.result.equals(RESULT_SUCCESS, ignoreCase = true)) {
                    verifyReceipt(receiptData)
                    sessionInvalidator.invalidate()
                    event.emit(ContentEvent.Done())
                } else {
                    event.emit(ContentEvent.ErrorEvent(response.message ?: GENERIC_ERROR, response.result))
                }
            }
            else -> event.emit(ContentEvent.ErrorEvent(GENERIC_ERROR))
        }
    }

    /** The store holds the payment until it is settled; the purchase screens keep waiting. */
    protected suspend fun onPendingPurchase() {
        event.emit(ContentEvent.Loading)
    }

    protected fun getAnalyticsTracker(): AnalyticsTracker = AppComponentProvider.getAnalyticsTracker()

    companion object {
        private const val RESULT_SUCCESS = "Success"
        private const val GENERIC_ERROR = "sg.ui.error.inapppurchase.failed"
    }
}
