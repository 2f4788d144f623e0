package app.login2

import android.os.Build
import app.di.locale.LocaleUtils
import app.di.module.AppPreferences
import app.di.module.DpConfigModel
import network.RequestsHelper
import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import app.ui.navbar.PlatformProvider
import features.AppConfigProvider

class DeviceInfoProvider(
    private val sharedPrefs: AppPreferences,
    private val dpConfigModel: DpConfigModel,
    private val requestsHelper: RequestsHelper,
    private val platformProvider: PlatformProvider,
    private val flavorConstants: AppConfigProvider,
    private val devicePrettyName: String?
) {
    private val brand: String = flavorConstants.getAppsFlyerKey()

    fun getDeviceInfo(): DeviceInfo {
        // This model string also becomes the pretty name when no custom one is given.
        val deviceModel = Build.MANUFACTURER + " " + Build.MODEL
        // The arguments are positional, so their order must match the DeviceInfo constructor. A
        // blank or missing stored language falls back to the device locale.
        return DeviceInfo(
            requestsHelper.appVersion,
            requestsHelper.appBuild,
            deviceModel,
            Build.MANUFACTURER,
            "${dpConfigModel.dpName} (${dpConfigModel.dpVersion})",
            "Android ${Build.VERSION.RELEASE ?: Build.VERSION.CODENAME} (${Build.VERSION.SDK_INT})",
            sharedPrefs.languageCode?.takeIf { it.isNotBlank() }
                ?: LocaleUtils.getDeviceLocale().toString(),
            devicePrettyName ?: deviceModel, // defaults to the device model unless a custom name is set
            platformProvider.getPlatformId(),
            brand,
            sharedPrefs.userSegment,
            sharedPrefs.getAuthToken(),
            requestsHelper.deviceSerial,
            requestsHelper.deviceType
        )
    }

    /**
     * Returns null rather than false when ads are not blocked, so only the blocked case carries a
     * value.
     */
    fun getAdsBlocked(): Boolean? = if (sharedPrefs.tvapiDebugMode) true else null
}
