/*
 * Sends an in-app purchase receipt to the receipt endpoint named in the provisioning data and
 * turns the reply into a Result. verifyReceipt resolves the URL, serializes a ReceiptRequest with
 * Gson and enqueues an OkHttp call. It then suspends on a CompletableDeferred until one of the two
 * callbacks completes it. Parse errors and network failures come back as error results rather than
 * thrown exceptions.
 */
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
import app.helpers.CollectionUtils
import app.helpers.JsonMediaType
import app.helpers.XmlAuthParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException
import kotlin.reflect.KClass
import org.json.JSONObject
import app.ui.navbar.ApiCallWrapper as ResultFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

class PurchaseReceiptValidator(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val provisionRepository: ProvisionRepository
) {

    /**
     * Copies the order id, purchase and token into a PaymentData wrapped in a ReceiptRequest,
     * which is the shape of the JSON body.
     */
    private fun buildRequest(receiptData: ReceiptData) = ReceiptRequest(
        PaymentData(
            receiptData.orderId,
            receiptData.purchase,
            receiptData.purchaseToken
        )
    )

    suspend fun verifyReceipt(receiptData: ReceiptData): Result<PurchaseResponse> {
        // If there is no provision, no Receipt function or a null endpoint, an ErrorResult is
        // returned before any network call.
        val url = provisionRepository.getProvision()
            ?.let(CollectionUtils::authenticationFunctions)
            ?.get(AuthenticationFunction.Receipt)
            ?.endpoint ?: return ErrorResult(IllegalStateException("Receipt endpoint is unavailable."))

        val request = buildRequest(receiptData)
        // The call is only built here; it runs when enqueued below.
        val receiptCall = okHttpClient.newCall(
            Request.Builder()
                .url(url)
                .post(RequestBody.create(JsonMediaType.get(), gson.toJson(request)))
                .build()
        )

        // Enqueue the call and suspend until its callback completes the deferred result
        return withContext(Dispatchers.IO) {
            // The deferred bridges OkHttp's callback thread back to this coroutine. Exactly one of
            // onResponse or onFailure completes it.
            val deferred = CompletableDeferred<Result<PurchaseResponse>>()
            receiptCall.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // peekBody with Long.MAX_VALUE reads the whole body into memory, and use
                    // closes the response afterwards. Every "{}" substring, nested ones included,
                    // becomes "[]" before parsing.
                    val body = response.use { it.peekBody(Long.MAX_VALUE).string() }?.replace("{}", "[]")
                    val result: Result<PurchaseResponse> = if (body == null) {
                        ResultFactory.error(IllegalStateException("Null response from " + call.request().url))
                    } else {
                        try {
                            val kClass: KClass<*> = PurchaseResponse::class
                            // Types with their own parsers (numbers, Boolean, String, JSONObject,
                            // XML auth, Uri) are handled directly; any other class, such as
                            // PurchaseResponse, is read with Gson.
                            val parsed: Any? = when (kClass) {
                                Int::class -> body.toInt()
                                Long::class -> body.toLong()
                                Boolean::class -> body.toBoolean()
                                String::class -> body
                                JSONObject::class -> JSONObject(body)
                                XmlAuthResponse::class -> XmlAuthParser.parse(body)
                                Uri::class -> Uri.parse(body)
                                else -> (gson ?: throw IllegalStateException())
                                    .fromJson(body, PurchaseResponse::class.java)
                            }
                            (parsed as? Result<PurchaseResponse>)
                                ?: (ResultFactory.success(parsed) as Result<PurchaseResponse>)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any parsing exception is printed and wrapped in an ErrorResult, so
                            // the deferred is still completed and the await cannot hang on a bad
                            // body.
                            ErrorResult<PurchaseResponse>(e)
                        }
                    }
                    deferred.complete(result)
                }

                // Only transport failures arrive here; HTTP error statuses still go through
                // onResponse and are parsed as bodies.
                override fun onFailure(call: Call, e: IOException) {
                    deferred.complete(ResultFactory.error(e))
                }
            })
            // OkHttp runs the call on its own dispatcher; this IO context only suspends in await
            // until a callback delivers the result.
            deferred.await()
        }
    }
}
