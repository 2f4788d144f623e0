package di

import app.di.module.AppPreferences
import app.login2.DeviceInfoProvider
import com.google.gson.Gson
import features.AppConfigProvider
import okhttp3.OkHttpClient

/**
 * The app configuration the data provider hands out: the lowest version code the backend still
 * serves, as last stored.
 */
class Config(
    private val flavorConstants: AppConfigProvider,
    private val sharedPrefs: AppPreferences,
    private val deviceInfo: DeviceInfoProvider,
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
) {
    /** An installed version below this one has to be updated before use. */
    fun getLatestVersionCode(): Int = sharedPrefs.minAppVersion
}
