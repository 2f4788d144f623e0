/*
 * Connects the app's payment flow to Google Play Billing. It connects a BillingClient, looks up a
 * plan's store product and launches the purchase sheet, then reports each outcome as a (receipt,
 * message) pair on receiptData. Purchases arrive by two paths: the PurchasesUpdatedListener after
 * a flow, and queryExistingPurchases after each connection. Pending orders each get a polling job
 * in timerSubscriptions that re-queries in-app purchases until the order resolves. verifyReceipt
 * later finds the purchase again by order id, records it for analytics, then consumes and
 * acknowledges it.
 */
package app.di

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.helpers.tickerFlow
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.tvapi.getData
import com.android.billingclient.api.*
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import packages.PackagesManager
import payment.BasePaymentManager
import app.di.core.PurchaseReceiptValidator
import session.SessionInvalidator

class PaymentManager(
    private val scope: CoroutineScope,
    receiptManager: PurchaseReceiptValidator,
    sessionInvalidator: SessionInvalidator,
    event: MutableSharedFlow<BasePaymentManager.ContentEvent>,
    private val packagesManager: PackagesManager
) : BasePaymentManager(scope, receiptManager, sessionInvalidator, event) {

    /**
     * Assigned only when a connection reports OK. Consume, acknowledge, timeout polling and
     * verifyReceipt all read it and do nothing while it is null.
     */
    private var billingClient: BillingClient? = null

    /**
     * A replay of 1 means a collector that subscribes after an emit still gets the latest pair. A
     * null receipt with a message signals failure.
     */
    private val _receiptData = MutableSharedFlow<Pair<ReceiptData?, String?>>(1)
    override val receiptData: MutableSharedFlow<Pair<ReceiptData?, String?>> = _receiptData

    /**
     * Maps an order id to the polling job started by scheduleTimeout, so cancelTimer can stop that
     * job once the order resolves.
     */
    private var timerSubscriptions: HashMap<String, Job> = hashMapOf()

    private fun cancelTimer(orderId: String) {
        timerSubscriptions[orderId]?.cancel()
        timerSubscriptions.remove(orderId)
    }

    /**
     * Stops polling for the order and publishes a failure with no receipt.
     */
    private fun onPurchaseDeclined(orderId: String) {
        cancelTimer(orderId)
        emitReceipt(null, "Payment declined")
        Log.e(TAG, "Purchase was probably canceled.")
    }

    /**
     * Only two cases act: a purchased but unacknowledged purchase goes to validateReceipt, and a
     * pending one starts polling. Acknowledged purchases are skipped.
     */
    private suspend fun processPurchases(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            when {
                needsAcknowledgement(purchase) -> {
                    Log.e(TAG, "purchase not Acknowledged: $purchase")
                    validateReceipt(purchase.toReceiptData())
                }
                purchase.purchaseState == Purchase.PurchaseState.PENDING -> {
                    onPendingPurchase()
                    scheduleTimeout(purchase)
                }
            }
        }
    }

    /**
     * Both queries run one after the other in a single coroutine, so the SUBS list is fetched only
     * after the in-app list has been processed.
     */
    private fun queryExistingPurchases(billingClient: BillingClient) {
        scope.launch {
            val inAppResponse = billingClient.queryPurchasesAsync(buildQueryParams(BillingClient.ProductType.INAPP))
            Log.e(TAG, "Existing purchases: ${inAppResponse.purchasesList}")
            processPurchases(inAppResponse.purchasesList)

            val subResponse = billingClient.queryPurchasesAsync(buildQueryParams(BillingClient.ProductType.SUBS))
            Log.e(TAG, "Existing subscription: ${subResponse.purchasesList}")
            processPurchases(subResponse.purchasesList)
        }
    }

    /**
     * A null isAutoRenew counts as not auto-renewing, so the plan is queried as an in-app product.
     */
    private fun ServicePlan.productType() = if (isAutoRenew == true) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

    private fun buildQueryParams(type: String): QueryPurchasesParams {
        return QueryPurchasesParams.newBuilder().setProductType(type).build()
    }

    private fun purchasesUpdateListener() = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Every non-OK code goes to the else branch, and so does an OK code with a null or empty
        // list. For example, OK with an empty list reaches emitDeclineError, which has no mapping
        // for OK and emits a null receipt with a null message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            purchases.forEach { purchase ->
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                        Log.e(TAG, "Purchase is UNSPECIFIED_STATE")
                    }

                    // Publishes the receipt straight away. Validation and acknowledgement happen
                    // later through verifyReceipt.
                    Purchase.PurchaseState.PURCHASED -> {
                        Log.e(TAG, "Purchase is PURCHASED")
                        handlePurchased(purchase)
                    }

                    // Starts polling so that the order is resolved later by scheduleTimeout.
                    Purchase.PurchaseState.PENDING -> {
                        Log.e(TAG, "Purchase is PENDING")
                        scheduleTimeout(purchase)
                    }

                    else -> Log.e(
                        TAG,
                        "Purchase in unknown state: ${purchase.purchaseState}"
                    )
                }
            }
        } else {
            Log.e(TAG, "onPurchaseUpdated error: ${billingResult.responseCode}")
            emitDeclineError(billingResult.responseCode)
        }
    }

    /**
     * A missing order id is replaced via orEmpty, and the purchase token fills the signature
     * field.
     */
    private fun Purchase.toReceiptData() =
        ReceiptData(orderId = orderId.orEmpty(), signedData = originalJson, signature = purchaseToken)

    private fun needsAcknowledgement(it: Purchase) =
        it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged

    /**
     * Returns silently when no client is connected. The consume result is only logged, in
     * onConsumed.
     */
    private fun consumePurchase(purchase: Purchase) {
        val billingClient = billingClient ?: return
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams, ::onConsumed)
    }

    /**
     * The second argument is the purchase token passed back by consumeAsync, and it is not read.
     */
    private fun onConsumed(billingResult: BillingResult, @Suppress("UNUSED_PARAMETER", "UnusedEquals") from: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "consumeAsync: BillingClient.BillingResponseCode.OK")
        }
    }

    /**
     * Store codes map to messages, some of them localisation keys and others plain text. An
     * unmapped code emits a null message alongside the null receipt.
     */
    private fun emitDeclineError(responseCode: Int) {
        val error = when (responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "feature not supported"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "sg.ui.error.inapppurchase.missing_payment_option"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "service unavailable"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "service disconnected"
            BillingClient.BillingResponseCode.ERROR -> "unexpected error occurred"
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "service timeout"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Item unavailable"

            else -> null
        }
        emitReceipt(null, error)
    }

    /**
     * Checks the state and acknowledged flag of the given purchase object, then awaits the
     * suspending acknowledge on the current client. The returned result is not inspected.
     */
    private suspend fun acknowledgePurchase(purchase: Purchase) {
        if (needsAcknowledgement(purchase)) {
            val client = billingClient ?: return
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.acknowledgePurchase(params)
        }
    }

    /**
     * Cancels any polling job for this order before publishing the receipt with no message.
     */
    private fun handlePurchased(purchase: Purchase) {
        cancelTimer(purchase.orderId.orEmpty())
        emitReceipt(purchase.toReceiptData())
    }

    /**
     * Every call ends the previous connection and builds a fresh client. onFailure defaults to a
     * no-op, so initialize ignores setup errors, while launchPurchase reports them through
     * emitDeclineError.
     */
    private fun initBillingClient(context: Context, onFailure: (Int) -> Unit = {}, callback: (BillingClient) -> Unit) {
        Log.e(TAG, "initBillingClient")
        billingClient?.endConnection()
        val client = BillingClient.newBuilder(context)
            .setListener(purchasesUpdateListener())
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The field is set and the callback runs only on an OK setup. On failure only
                // onFailure runs (a purchase then ends with the store's error).
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient = client
                    callback(client) // Call billing client
                } else onFailure(billingResult.responseCode)
            }

            override fun onBillingServiceDisconnected() {
                // Handle service disconnection if needed
            }
        })
    }

    /**
     * Launches the purchase flow for the given product.
     */
    private fun launchPurchaseFlow(billingClient: BillingClient?, productDetails: ProductDetails, activity: WeakReference<Activity>) {
        // Both the activity and the client must still exist; otherwise the flow is dropped without
        // any emit.
        val localActivity = activity.get() ?: return
        billingClient ?: return

        // Supply the offer token if required, for subscriptions (empty for in-app products)
        val offerToken = productDetails.subscriptionOfferDetails?.getOrNull(0)?.offerToken ?: ""
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // Only the launch result is logged here. The purchase outcome itself arrives later in
        // onPurchasesUpdated.
        val responseCode = billingClient.launchBillingFlow(localActivity, billingFlowParams).responseCode
        Log.e(TAG, "launchPurchaseFlow responseCode: $responseCode")
    }

    private fun queryPlanDetails(billingClient: BillingClient?, plan: ServicePlan, activity: WeakReference<Activity>) {
        Log.e(TAG, "plan.productID: ${plan.productID}")
        // A null or blank product id ends the attempt with the unknown-package message before any
        // store query is made.
        val productID = plan.productID.takeIf { !it.isNullOrBlank() } ?: run {
            emitReceipt(null, "sg.ui.error.inapppurchase.unknown_package")
            return
        }
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productID)
                .setProductType(plan.productType())
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
            val productDetailsList = productDetailsResult.productDetailsList
            Log.e(TAG, "productDetailsList: $productDetailsList")
            // Null when the activity has been collected or is not a LifecycleOwner.
            val active = (activity.get() as? LifecycleOwner)?.lifecycleScope?.isActive
            if (productDetailsList.isEmpty()) {
                emitReceipt(null, "sg.ui.error.inapppurchase.unknown_package")
            } else if (active == null || active) {
                // One product id was queried, so only the first details entry is used.
                val productDetail = productDetailsList.first()
                launchPurchaseFlow(billingClient, productDetail, activity)
            }
        }
    }

    /**
     * Reuses a ready client to sync existing purchases. Otherwise it connects first, and setup
     * failures are ignored because no onFailure is passed.
     */
    override suspend fun initialize(context: Context) {
        if (billingClient?.isReady == true) {
            billingClient?.let {
                queryExistingPurchases(it)
            }
        } else {
            initBillingClient(context) {
                queryExistingPurchases(it)
            }
        }
    }

    /**
     * Runs on Main. If the activity or its application is gone, the call returns without emitting
     * anything. Each purchase reconnects even when a client is ready, then syncs existing
     * purchases before querying the plan.
     */
    override suspend fun launchPurchase(activity: WeakReference<Activity>, plan: ServicePlan) {
        withContext(Dispatchers.Main) {
            val activityInstance = activity.get() ?: return@withContext null
            val context = activityInstance.application ?: return@withContext null
            initBillingClient(context, ::emitDeclineError) { client ->
                queryExistingPurchases(client)
                queryPlanDetails(client, plan, activity)
            }
        }
    }

    /**
     * Takes the purchase's first product id and finds the package whose service plans contain it.
     * Missing package data or no match ends the coroutine without tracking.
     */
    private fun recordPackagePurchase(purchase: Purchase) {
        scope.launch {
            val packagesResult = packagesManager.getPackages()
            val packagesResponse = packagesResult.getData()
            val packages = packagesResponse?.packagesData?.packages ?: return@launch
            val productId = purchase.products.firstOrNull()
            val matchingPackage = packages.find { packageData ->
                packageData.servicePlans?.any { it.productID == productId } == true
            } ?: return@launch
            getAnalyticsTracker().trackPurchase(matchingPackage.packageId, productId)
        }
    }

    /**
     * Purchases with no order id are not polled. On each tick the in-app purchases are queried
     * again and the order looked up. PURCHASED only stops polling, PENDING keeps the ticker
     * running, and a missing order or any other state is handled as declined.
     */
    private fun scheduleTimeout(purchase: Purchase) {
        val orderId = purchase.orderId ?: return
        timerSubscriptions[orderId] = scope.launch {
            tickerFlow(SECOND, TimeUnit.SECONDS).collect {
                val currentPurchase = billingClient?.queryPurchasesAsync(buildQueryParams(BillingClient.ProductType.INAPP))
                    ?.purchasesList?.find { it.orderId == purchase.orderId }
                if (currentPurchase != null) {
                    val orderId = currentPurchase.orderId.orEmpty()
                    when (currentPurchase.purchaseState) {
                        Purchase.PurchaseState.UNSPECIFIED_STATE -> onPurchaseDeclined(orderId)
                        Purchase.PurchaseState.PURCHASED -> cancelTimer(orderId)
                        Purchase.PurchaseState.PENDING -> Log.e(TAG, " Purchase is still PENDING")
                        else -> onPurchaseDeclined(orderId)
                    }
                } else {
                    onPurchaseDeclined(purchase.orderId.orEmpty())
                }
            }
        }
    }

    /**
     * Searches in-app purchases first, then subscriptions, matching by order id. If neither list
     * holds the order, nothing happens. Analytics recording is launched separately, consuming
     * starts asynchronously, and acknowledging is awaited.
     */
    override suspend fun verifyReceipt(receiptData: ReceiptData) {

        val inApp = billingClient?.queryPurchasesAsync(buildQueryParams(BillingClient.ProductType.INAPP))
            ?.purchasesList?.find { it.orderId == receiptData.orderId }

        val purchase = inApp ?: billingClient?.queryPurchasesAsync(buildQueryParams(BillingClient.ProductType.SUBS))
            ?.purchasesList?.find { it.orderId == receiptData.orderId }

        purchase ?: return
        recordPackagePurchase(purchase)
        consumePurchase(purchase)
        acknowledgePurchase(purchase)
    }

    /**
     * Emits inside a launched coroutine so callers never suspend. With a replay of 1, each new
     * emit replaces what later collectors receive.
     */
    private fun emitReceipt(receipt: ReceiptData?, message: String? = null) {
        scope.launch {
            _receiptData.emit(receipt to message)
        }
    }

    companion object {
        /**
         * The ticker period that scheduleTimeout passes together with TimeUnit.SECONDS.
         */
        private const val SECOND = 1
        private const val TAG = "PaymentManager"
    }
}
