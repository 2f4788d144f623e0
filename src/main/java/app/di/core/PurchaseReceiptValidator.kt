package app.di.core

import android.net.Uri
import app.login.di.ProvisionRepository
import app.norvator.tv.norvator.model.payment.PaymentData
import app.norvator.tv.norvator.model.payment.PurchaseResponse
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.payment.ReceiptRequest
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import com.google.gson.Gson
import extensions.authenticationFunctions
import extensions.jsonMediaType
import extensions.parseXmlAuthResponse
import hf.a0_2
import hf.c0_2
import hf.d0_2
import hf.e0_2
import hf.e_2
import hf.f_2
import java.io.IOException
import kotlin.reflect.KClass
import org.json.JSONObject
import result.ResultFactory
import ue.a1_2
import ue.b
import ue.g

class PurchaseReceiptValidator(
    private val okHttpClient: a0_2,
    private val gson: Gson,
    private val provisionRepository: ProvisionRepository
) {

    /**
     * PaymentData takes orderId, purchase and purchaseToken in that order; keep it in step with
     * the constructor.
     */
    private fun buildRequest(receiptData: ReceiptData) = ReceiptRequest(
        PaymentData(
            receiptData.orderId,
            receiptData.purchase,
            receiptData.purchaseToken
        )
    )

    suspend fun verifyReceipt(receiptData: ReceiptData): Result<PurchaseResponse> {
        // Fails early with no network call if the provision, its authentication functions, the
        // Receipt entry or its endpoint is missing.
        val url = provisionRepository.getProvision()
            ?.authenticationFunctions()
            ?.get(AuthenticationFunction.Receipt)
            ?.endpoint ?: return ErrorResult(IllegalStateException("Receipt endpoint is unavailable."))

        val request = buildRequest(receiptData)
        val receiptCall = okHttpClient.a(
            c0_2.a_2()
                .m(url)
                .i(d0_2.a(jsonMediaType(), gson.toJson(request)))
                .b()
        )

        // Enqueue the call and suspend until its callback completes the deferred result
        return g(a1_2.b()) {
            val deferred = b<Result<PurchaseResponse>>()
            receiptCall.q(object : f_2 {
                override fun c(call: e_2, response: e0_2) {
                    // Every "{}" anywhere in the body becomes "[]", nested ones included, before
                    // parsing.
                    val body = response.R(Long.MAX_VALUE).z()?.replace("{}", "[]")
                    val result: Result<PurchaseResponse> = if (body == null) {
                        ResultFactory.error(IllegalStateException("Null response from " + call.b().k()))
                    } else {
                        try {
                            // kClass is fixed to PurchaseResponse, so only the else branch below
                            // can match and the body is always parsed with Gson.
                            val kClass: KClass<*> = PurchaseResponse::class
                            val parsed: Any? = when (kClass) {
                                Int::class -> body.toInt()
                                Long::class -> body.toLong()
                                Boolean::class -> body.toBoolean()
                                String::class -> body
                                JSONObject::class -> JSONObject(body)
                                XmlAuthResponse::class -> parseXmlAuthResponse(body)
                                Uri::class -> Uri.parse(body)
                                else -> (gson ?: throw IllegalStateException())
                                    .fromJson(body, PurchaseResponse::class.java)
                            }
                            (parsed as? Result<PurchaseResponse>)
                                ?: (ResultFactory.success(parsed) as Result<PurchaseResponse>)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorResult<PurchaseResponse>(e)
                        }
                    }
                    deferred.D(result)
                }

                // A transport failure also completes the deferred, as an error result.
                override fun d(call: e_2, e: IOException) {
                    deferred.D(ResultFactory.error(e))
                }
            })
            deferred.s()
        }
    }
}
