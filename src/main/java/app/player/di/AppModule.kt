/*
 * Supplies player-screen objects tied to one PlayerActivity, which both EPG watchers receive along
 * with the transaction and scope passed in. The media URL flow is created mutable with a null
 * start value and handed out read-only by asReadOnlyFlow, so writers and readers share one
 * instance.
 */
package app.player.di

import android.app.Application
import android.content.Context
import android.media.AudioManager
import app.di.core.DelegatingBooleanFlow
import app.di.locale.LocaleUtils
import app.di.module.AppPreferences
import app.di3.DataProvider
import app.player.api.PlayerTransaction
import app.player.source.ChangeEpgWatcher
import app.player.source.CurrentEpgTracker
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.player.ui.PlayerActivity
import features.AppConfigProvider
import okhttp3.Interceptor
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AppModule(
    private val playerActivity: PlayerActivity
) {

    fun provideAudioManager(application: Application): AudioManager =
        application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun createChangeEpgWatcher(
        playerTransaction: PlayerTransaction,
        scope: CoroutineScope,
        isProcessResumed: DelegatingBooleanFlow
    ) = ChangeEpgWatcher(
        playerActivity,
        playerTransaction,
        scope,
        isProcessResumed
    )

    fun createCurrentEpgTracker(
        playerTransaction: PlayerTransaction,
        scope: CoroutineScope
    ) = CurrentEpgTracker(
        playerActivity,
        playerTransaction,
        scope
    )




    /**
     * The interceptor is whatever DataProvider.getHttpClient returns; no separate logging
     * interceptor is built here.
     */
    fun provideLoggingInterceptor(dp: DataProvider): Interceptor {
        return dp.getHttpClient()
    }

    fun asReadOnlyFlow(flow: MutableStateFlow<AssetMediaUrl?>): StateFlow<AssetMediaUrl?> {
        return flow
    }

    fun createMediaUrlFlow(): MutableStateFlow<AssetMediaUrl?> = MutableStateFlow(null)

    /**
     * The locale is fixed at call time: a non-blank saved language code is turned into a Locale,
     * otherwise the device locale is used. The wrapping flow is not kept here, so nothing here
     * ever sets a later value.
     */
    fun provideLocale(sharedPrefs: AppPreferences): StateFlow<Locale> {
        val localeStr = sharedPrefs.languageCode.takeIf { it.isNullOrBlank().not() }
        val locale = localeStr?.let { LocaleUtils.asLocale(it) } ?: LocaleUtils.getDeviceLocale()
        return MutableStateFlow(locale)
    }

    companion object {
        /**
         * First choose a prefs-saved URL, then the default URL
         */
        fun resolveOverrideOrDefault(
            flavorConstants: AppConfigProvider,
            sharedPrefs: AppPreferences
        ): String {
            // Returns the saved customerId when it is neither null nor blank; for null, empty or
            // spaces-only values it falls back to getTvapiEndpoint.
            return sharedPrefs.customerId.takeIf { it.isNullOrBlank().not() }
                ?: flavorConstants.getTvapiEndpoint()
        }
    }
}
