/*
 * Derives every identifier sent with requests from one device id, resolved once per instance. The
 * serial is the prefix plus that id, and the client id puts the device code in front of the
 * serial. The device type comes from the smallest screen width. Version name and build number are
 * read from the package manager.
 */
package app.network.web

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import app.di.module.AppPreferences
import features.AppConfigProvider
import network.RequestsHelper
import java.util.UUID

/**
 * The device's identity: [devicePrefix] plus the Android id (or, where there is none, an id made
 * once and kept in a preference file of its own).
 */
class RequestsHelperImpl(
    private val sharedPrefs: AppPreferences,
    private val flavorConstants: AppConfigProvider,
    private val application: Application,
    private val devicePrefix: String,
    private val deviceCode: String
) : RequestsHelper {

    /**
     * Lazy, so the Android id is read on first use and then kept. A null or blank value falls back
     * to storedIdentifier.
     */
    private val deviceIdentifier: String by lazy {
        @SuppressLint("HardwareIds")
        val androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        androidId?.takeIf { it.isNotBlank() } ?: storedIdentifier()
    }

    private fun storedIdentifier(): String {
        val prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The first call with nothing stored creates a random UUID and writes it with apply. Later
        // calls, and later launches, return that same value.
        return prefs.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_ID, it).apply()
        }
    }

    override fun serial(): String = devicePrefix + deviceIdentifier

    override fun getDeviceSerial(): String = serial()

    override fun clientId(): String = deviceCode + serial()

    override fun deviceId(): String = deviceIdentifier

    override fun deviceType(isTablet: Boolean): String = if (isTablet) "tablet" else "phone"

    /**
     * Example: a smallest width of 600 dp or more reports "tablet", while 599 dp reports "phone".
     */
    override fun getDeviceType(): String = deviceType(application.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP)

    override fun getAppVersion(): String =
        application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""

    @Suppress("DEPRECATION")
    override fun getAppBuild(): Int =
        application.packageManager.getPackageInfo(application.packageName, 0).let {
            // From API 28 the long version code is narrowed to Int. Older releases use the
            // deprecated int field, which the Suppress annotation covers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode.toInt() else it.versionCode
        }

    companion object {
        private const val PREFS_NAME = "requests_helper"
        private const val KEY_ID = "device_id"
        private const val TABLET_MIN_WIDTH_DP = 600
    }
}
