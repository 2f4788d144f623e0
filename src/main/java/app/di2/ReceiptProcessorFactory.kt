package app.di2

import app.di.PaymentManager
import app.di.core.PurchaseReceiptValidator
import packages.PackagesManager
import payment.PaymentManagerImpl
import session.SessionInvalidator
import ue.k0_2
import xe.x_2

class ReceiptProcessorFactory {
    /**
     * Arguments go to PaymentManagerImpl by position, so keep their order aligned with its
     * constructor parameters.
     */
    fun createReceiptProcessor(
        scope: k0_2,
        receiptManager: PurchaseReceiptValidator,
        sessionInvalidator: SessionInvalidator,
        event: x_2<PaymentManager.ContentEvent>,
        packagesManager: PackagesManager
    ): PaymentManager {
        return PaymentManagerImpl(
            scope,
            receiptManager,
            sessionInvalidator,
            event,
            packagesManager
        )
    }
}
