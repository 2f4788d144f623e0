package app.norvator.tv.norvator.model.payment

import com.google.gson.annotations.SerializedName

/** A purchase made in the store: its order id, the signed purchase data and its token. */
data class ReceiptData(
    val orderId: String,
    private val signedData: String,
    private val signature: String,
) {
    val purchase: String
        get() = signedData

    val purchaseToken: String
        get() = signature
}

/** A purchase as the receipt check receives it. */
data class PaymentData(
    @SerializedName("orderId") val orderId: String,
    @SerializedName("purchase") val purchase: String,
    @SerializedName("purchaseToken") val purchaseToken: String,
)

/** Asks the server to check a purchase. */
data class ReceiptRequest(@SerializedName("paymentData") val paymentData: PaymentData)

/** The server's answer to a receipt check. */
data class PurchaseResponse(
    @SerializedName("result") val result: String? = null,
    @SerializedName("Message") val message: String? = null,
)
