/*
 * Builds a PaymentManager from a scope, receipt validator, session invalidator, package manager
 * and a shared flow of ContentEvents. The flow instance is passed straight through, so the caller
 * and the manager share the same flow.
 */
package app.di2

import app.di.PaymentManager
import app.di.core.PurchaseReceiptValidator
import packages.PackagesManager
import payment.BasePaymentManager
import session.SessionInvalidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

class ReceiptProcessorFactory {
    fun createReceiptProcessor(
        scope: CoroutineScope,
        receiptManager: PurchaseReceiptValidator,
        sessionInvalidator: SessionInvalidator,
        event: MutableSharedFlow<BasePaymentManager.ContentEvent>,
        packagesManager: PackagesManager
    ): PaymentManager {
        return PaymentManager(
            scope,
            receiptManager,
            sessionInvalidator,
            event,
            packagesManager
        )
    }
}
