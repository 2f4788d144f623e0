/*
 * Exposes the secret code and login status as flows, and the msisdn token as a Maybe.
 */
package app.di3

import kotlinx.coroutines.flow.Flow
import io.reactivex.Maybe

interface SecretRepository {
    val secretCodeFlow: Flow<String>

    val loginStatusFlow: Flow<Int>

    val msisdnTokenObservable: Maybe<String>
}
