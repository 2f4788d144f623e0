/*
 * Builds and sends login requests. Each public login method passes a block that writes its
 * credential fields into a new JSON body. buildLoginRequest then appends device fields and posts
 * the serialized body through the login API, yielding a Maybe of PairHash. Password logins put an
 * MD5 hex of the password under challenge. fetchSsoToken follows a separate path: a suspend SSO
 * API call with a serial from DeviceInfoProvider.
 */
package app.stopmarker

import android.os.Build
import app.di.module.AppPreferences
import app.di.module.ParamsBuilder
import app.login2.DeviceInfoProvider
import app.norvator.tv.norvator.ds.models.listeners.Client
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.sms.SmsChallengeData
import com.google.gson.JsonObject
import features.AppConfigProvider
import io.reactivex.Maybe
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import network.RequestsHelper
import network.RxUtils
import network.WebRequest
import io.reactivex.MaybeSource

class LoginRepositoryImpl(
    private val webRequest: WebRequest,
    private val requestsHelper: RequestsHelper,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val flavorConstants: AppConfigProvider,
    private val sharedPrefs: AppPreferences
) : LoginRepository {

    private fun buildLoginRequest(isTablet: Boolean, additionalParams: Client<JsonObject>): Maybe<PairHash> {
        val jsonObject = JsonObject()
        // The caller's block runs before addDeviceInfo, so device keys are written last. None of
        // the credential keys used here (challenge, login, autotype, oauthcode, otp, msisdn,
        // msisdntoken) collide with app, serial, prettyname or model.
        additionalParams.give(jsonObject)
        addDeviceInfo(jsonObject, isTablet)
        // singleElement turns the login stream into a Maybe that completes empty when nothing is
        // emitted and errors if more than one item arrives. The result is then routed through
        // ToSingleMapper.
        return webRequest.loginApi()
            .login(jsonObject.toString(), ParamsBuilder().params)
            .singleElement()
            .compose(ToSingleMapper)
    }

    /**
     * Stateless singleton used as the compose transformer, so every login Maybe passes through
     * RxUtils.wrap.
     */
    private object ToSingleMapper : (Maybe<PairHash>) -> MaybeSource<PairHash> {
        override fun invoke(single: Maybe<PairHash>): MaybeSource<PairHash> {
            return RxUtils.wrap(single)
        }

    }
    /**
     * A box code shares the challenge key with the hashed password, but no login key is added.
     */
    private fun putBoxCode(boxCode: String, body: JsonObject) {
        body.addProperty("challenge", boxCode)
    }

    private fun putAutoType(body: JsonObject) {
        body.addProperty("autotype", "nl")
    }

    private fun putPasswordLogin(password: String, login: String, body: JsonObject) {
        body.addProperty("challenge", md5Hex(password))
        body.addProperty("login", login)
    }

    private fun putOauthCode(oauthcode: String, body: JsonObject) {
        body.addProperty("oauthcode", oauthcode)
    }

    private fun putSmsChallenge(smsChallengeData: SmsChallengeData, body: JsonObject) {
        body.addProperty("otp", smsChallengeData.smsCode)
        body.addProperty("msisdn", smsChallengeData.msisdn)
    }

    private fun putMsisdnToken(msisdnToken: String, body: JsonObject) {
        body.addProperty("msisdntoken", msisdnToken)
    }

    // Lowercase hex MD5 digest, two digits per byte; empty when MD5 is unavailable
    private fun md5Hex(message: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            // Signum 1 makes BigInteger read the 16 digest bytes as non-negative. toString(16)
            // drops leading zeros, which padStart restores: a digest starting with byte 0x0f gives
            // 31 digits and gains one '0'.
            return BigInteger(1, md.digest(message.toByteArray(StandardCharsets.UTF_8)))
                .toString(16)
                .padStart(32, '0')
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * prettyname receives Build.MODEL while model receives the type string. A null serial is
     * stored as a JSON null rather than left out.
     */
    private fun putDeviceInfo(jBody: JsonObject, serial: String?, model: String, type: String) {
        jBody.addProperty("app", flavorConstants.getAppsFlyerKey())
        jBody.addProperty("serial", serial)
        jBody.addProperty("prettyname", model)
        jBody.addProperty("model", type)
    }

    private fun addDeviceInfo(jBody: JsonObject, isTablet: Boolean) {
        val serial = requestsHelper.serial()
        val model = Build.MODEL
        // isTablet only picks the suffix: true gives "Android Tablet", false gives "Android
        // Phone".
        val type =
            "Android " + (if (isTablet) "Tablet" else "Phone")
        putDeviceInfo(jBody, serial, model, type)
    }

    override fun loginWithPassword(
        password: String,
        login: String,
        isTablet: Boolean
    ): Maybe<PairHash> {
        return buildLoginRequest(isTablet) {
            this.putPasswordLogin(password, login, it)
        }
    }
    override fun loginWithOauthCode(oauthcode: String, isTablet: Boolean): Maybe<PairHash> {
        return buildLoginRequest(isTablet) {
            this.putOauthCode(oauthcode, it)
        }
    }

    override fun loginWithMsisdnToken(msisdnToken: String, isTablet: Boolean): Maybe<PairHash> {
        return buildLoginRequest(isTablet) {
            this.putMsisdnToken(msisdnToken, it)
        }
    }

    /**
     * Takes the serial from DeviceInfoProvider, whereas login bodies take theirs from
     * RequestsHelper.
     */
    override suspend fun fetchSsoToken(): SSOToken {
        return webRequest.ssoApi(false).ssoToken(
            deviceInfoProvider.getDeviceInfo().deviceSerial,
            flavorConstants.getAppsFlyerKey()
        )
    }

    override fun loginWithAutoType(isTablet: Boolean): Maybe<PairHash> {
        return buildLoginRequest(isTablet) {
            this.putAutoType(it)
        }
    }

    override fun loginWithBoxCode(boxCode: String, isTablet: Boolean): Maybe<PairHash> {
        return buildLoginRequest(isTablet) {
            this.putBoxCode(boxCode, it)
        }
    }
    override fun loginWithSmsChallenge(smsChallengeData: SmsChallengeData, isTablet: Boolean): Maybe<PairHash> {
        return buildLoginRequest(isTablet) {
            this.putSmsChallenge(smsChallengeData, it)
        }
    }

    companion object
}
