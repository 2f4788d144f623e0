package app.stopmarker

import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.sms.SmsChallengeData
import io.reactivex.Single

interface LoginRepository {
    fun loginWithPassword(password: String, login: String, isTablet: Boolean): Single<PairHash>
    fun loginWithOauthCode(oauthcode: String, isTablet: Boolean): Single<PairHash>
    fun loginWithMsisdnToken(msisdnToken: String, isTablet: Boolean): Single<PairHash>
    suspend fun fetchSsoToken(): SSOToken
    fun loginWithAutoType(isTablet: Boolean): Single<PairHash>
    fun loginWithBoxCode(boxCode: String, isTablet: Boolean): Single<PairHash>
    fun loginWithSmsChallenge(smsChallengeData: SmsChallengeData, isTablet: Boolean): Single<PairHash>
}
