package app.stopmarker

import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.sms.SmsChallengeData
import io.reactivex.k_2

interface LoginRepository {
    fun loginWithPassword(password: String, login: String, isTablet: Boolean): k_2<PairHash>
    fun loginWithOauthCode(oauthcode: String, isTablet: Boolean): k_2<PairHash>
    fun loginWithMsisdnToken(msisdnToken: String, isTablet: Boolean): k_2<PairHash>
    suspend fun fetchSsoToken(): SSOToken
    fun loginWithAutoType(isTablet: Boolean): k_2<PairHash>
    fun loginWithBoxCode(boxCode: String, isTablet: Boolean): k_2<PairHash>
    fun loginWithSmsChallenge(smsChallengeData: SmsChallengeData, isTablet: Boolean): k_2<PairHash>
}
