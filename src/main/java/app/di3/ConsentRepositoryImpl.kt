/*
 * Sends each PIN call as a small JSON object and stamps the time of each successful one, which is
 * the only state hasPin reads.
 */
package app.di3

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.ui.navbar.ApiCallWrapper
import com.google.gson.JsonObject
import network.WebRequest

/**
 * The parental PIN on the TV API. After the PIN has been set or confirmed, parental checks are
 * waived for a grace period ([hasPin]).
 */
class ConsentRepositoryImpl(
    private val webRequest: WebRequest,
    private val sharedPrefs: AppPreferences
) : PinService {

    /**
     * Written after a suspended call and read by hasPin, possibly from other threads, hence
     * volatile; starting at 0 keeps hasPin false until the first success.
     */
    @Volatile
    private var pinEnteredAt = 0L

    override suspend fun setPin(pin: String): Result<Any> =
        ApiCallWrapper.safeApiCall<Any> {
            webRequest.api().setPin(JsonObject().apply { addProperty("pin", pin) })
        }.also(::onPinEntered)

    override suspend fun changePin(oldPin: String, newPin: String): Result<Any> =
        ApiCallWrapper.safeApiCall<Any> {
            webRequest.api().changePin(JsonObject().apply {
                addProperty("oldPin", oldPin)
                addProperty("newPin", newPin)
            })
        }.also(::onPinEntered)

    override fun hasPin(): Boolean = System.currentTimeMillis() - pinEnteredAt < GRACE_PERIOD_MILLIS

    private fun onPinEntered(result: Result<Any>) {
        // Failures leave the stamp as it was, so a grace period begun by an earlier success keeps
        // running.
        if (result is SuccessResult) pinEnteredAt = System.currentTimeMillis()
    }

    private companion object {
        /**
         * 5 × 60 × 1000 = 300000 ms: a success at time t makes hasPin true up to t + 299999 and
         * false from t + 300000.
         */
        const val GRACE_PERIOD_MILLIS = 5 * 60 * 1000L
    }
}
