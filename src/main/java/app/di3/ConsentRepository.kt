package app.di3

import app.norvator.tv.norvator.model.tvapi.Result

interface ConsentRepository {

    suspend fun setPin(pin: String): Result<Any>

    suspend fun changePin(oldPin: String, newPin: String): Result<Any>

    /**
     * Not suspending, unlike the PIN setters, so callers can check it without a coroutine.
     */
    fun hasPin(): Boolean
}

/** The parental PIN service is this repository (an interface of its own, so that Java sees the name). */
interface PinService : ConsentRepository
