/*
 * Declares the login operations. Six of them return a PairHash as an RxJava Maybe, and each is
 * told whether the device is a tablet. One suspend call fetches an SSOToken.
 */
package app.stopmarker

import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.sms.SmsChallengeData
import io.reactivex.Maybe

interface LoginRepository {
    fun loginWithPassword(password: String, login: String, isTablet: Boolean): Maybe<PairHash>
    fun loginWithOauthCode(oauthcode: String, isTablet: Boolean): Maybe<PairHash>
    fun loginWithMsisdnToken(msisdnToken: String, isTablet: Boolean): Maybe<PairHash>
    /**
     * The only suspend member; it takes no arguments and returns the token directly, not through a
     * Maybe.
     */
    suspend fun fetchSsoToken(): SSOToken
    fun loginWithAutoType(isTablet: Boolean): Maybe<PairHash>
    fun loginWithBoxCode(boxCode: String, isTablet: Boolean): Maybe<PairHash>
    fun loginWithSmsChallenge(smsChallengeData: SmsChallengeData, isTablet: Boolean): Maybe<PairHash>
}
