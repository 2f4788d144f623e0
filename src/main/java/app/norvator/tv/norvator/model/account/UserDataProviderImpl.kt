/*
 * Each property reads its value anew on every access from the preferences, the app config or the
 * device's build info, so values saved at login show up without rebuilding this object.
 */
package app.norvator.tv.norvator.model.account

import android.os.Build
import app.di.module.AppPreferences
import app.di.module.DpConfigModel
import features.AppConfigProvider

/** The user and device data of the session as the preferences keep them after login. */
class UserDataProviderImpl(
    private val sharedPrefs: AppPreferences,
    private val flavorConstants: AppConfigProvider,
    private val configModel: DpConfigModel,
) : UserDataProvider {
    /**
     * Prefers the subscriber id, then the login, and gives an empty string when neither is set, so
     * the id is never null.
     */
    override val userAccountId: String get() = sharedPrefs.userSubscriberId ?: sharedPrefs.userLogin.orEmpty()
    /**
     * A blank brand saved at login falls back to the flavour's brand key.
     */
    override val brandId: String? get() = sharedPrefs.brandNameFromLogin.ifBlank { flavorConstants.getBrandKey() }
    override val environment: String? get() = sharedPrefs.sessionEnvironment
    override val resellerId: String? get() = sharedPrefs.resellerId
    /**
     * A blank community name reads as null.
     */
    override val community: String? get() = sharedPrefs.communityName.ifBlank { null }
    override val deviceModel: String? get() = Build.MODEL
    override val deviceManufacturer: String? get() = Build.MANUFACTURER
    override val oSVersion: String? get() = configModel.androidVersion
    override val applicationVersion: String? get() = configModel.appVersionName
    /**
     * Falls back to the login only when the name is null; a blank name is kept.
     */
    override val userName: String? get() = sharedPrefs.userName ?: sharedPrefs.userLogin
    override val userGUID: String? get() = sharedPrefs.userGUID
}
