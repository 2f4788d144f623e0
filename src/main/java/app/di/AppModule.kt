/*
 * Builds the objects the app shares from the Application it holds: system services, shared and
 * state flows used as event channels or holders, download, notification and migration components,
 * and a remote-config wrapper. The foreground flow is the one with moving parts. A callbackFlow
 * registers a ForegroundObserver on the process lifecycle, which pushes true on resume and false
 * on pause into the flow's channel. The resume event flow is then derived from it.
 */
package app.di

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.di.core.DelegatingBooleanFlow
import app.di.core.DownloadNotifier
import app.di.locale.LocaleUtils
import app.di.module.AppPreferences
import app.di.module.RemoteConfigProvider
import app.di3.Translator
import app.download.ConnectivityDownloadController
import app.network.DeepLinkBuilder
import app.network2.NetworkMonitor
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.migration_process.MigrationProcessor
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.ui.DateLabelFormatter
import app.ui.navbar.AppStateEvents
import app.ui.navbar.BackoffEvent
import events.FullStorageEvent
import events.NotificationController
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import downloads.DownloadManager2
import downloads.DownloadManagerImpl
import drm.PauseDownloadUseCase
import drm.ResumeDownloadUseCase
import connection.ConnectionChangeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import payment.BasePaymentManager
import java.util.Locale

class AppModule(
  private val application: Application
) {

  /**
   * With default settings there is no replay and no buffer, so a value emitted while nobody
   * collects is lost.
   */
  fun provideDeletableEvents(): MutableSharedFlow<DeletableType> = MutableSharedFlow()

  fun provideContentResolver(application: Application): ContentResolver = application.contentResolver

  /**
   * Tries three settings keys in turn and returns the first non-null one; for example, if the
   * global name is unset and the system one is set, the system value is returned.
   */
  fun readDeviceName(contentResolver: ContentResolver): String? {
    // A throw in any lookup ends the whole chain with null rather than moving on to the next key.
    fun tryAction(action: () -> String?) = try {
      action.invoke()
    } catch (ex: Exception) {
      null
    }
    return tryAction {
      Settings.Global.getString(contentResolver, "device_name")
        ?: Settings.System.getString(contentResolver, "device_name")
        ?: Settings.Secure.getString(contentResolver, "bluetooth_name")
    }
  }

  /**
   * An unchecked cast: it throws ClassCastException if the application object is not an
   * ExApplication.
   */
  fun provideExApplication(application: Application): ExApplication = application as ExApplication

  fun provideProcessLifecycleOwner(): LifecycleOwner = ProcessLifecycleOwner.get()

  fun provideApplication(): Application = application

  /**
   * Cold flow: each collector registers its own observer, and awaitClose keeps the producer open
   * until that collector is cancelled, then removes the observer. Without awaitClose, callbackFlow
   * would fail when its block returned.
   */
  fun provideForegroundFlow(): DelegatingBooleanFlow = DelegatingBooleanFlow(
    callbackFlow {
      val observer = ForegroundObserver(producer = this)
      ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
      awaitClose { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
    }
  )

  /**
   * One event each time the process comes back to the front, while someone listens; a listener
   * that joins later (each screen's view model collects it more than once) gets the last one at once.
   */
  fun provideResumeProcessEvent(foreground: DelegatingBooleanFlow, scope: CoroutineScope): SharedFlow<Unit> =
    foreground.filter { it }.map { }.shareIn(scope, SharingStarted.WhileSubscribed(), replay = 1)

  fun isTablet(application: Application): Boolean = DateLabelFormatter.instance.isTablet(application)

  fun provideAltStorageUri(): MutableStateFlow<String?> = MutableStateFlow(null)

  /**
   * The locale is read once here, so a later change to languageCode is not reflected by this code.
   */
  fun provideLocaleState(sharedPrefs: AppPreferences): MutableStateFlow<Locale> {
    // A blank or empty languageCode falls back to the device locale; a value such as "de" is
    // turned into a Locale by LocaleUtils.
    val locale = sharedPrefs.languageCode.takeIf(CharSequence::isNotBlank)?.let { LocaleUtils.asLocale(it) } ?: LocaleUtils.getDeviceLocale()
    return MutableStateFlow(locale)
  }

  /**
   * replay = 1 lets a late collector get the latest app state at once.
   */
  fun provideAppStateEvents(): AppStateEvents = AppStateEvents(MutableSharedFlow(replay = 1))

  fun provideBackoffEvent(): BackoffEvent = BackoffEvent()

  fun provideRefreshEvents(): MutableSharedFlow<Unit> = MutableSharedFlow(replay = 1)

  /**
   * With one replay slot, one extra slot and DROP_OLDEST, emit never suspends. When both slots are
   * full, the oldest event is discarded, so a slow collector can miss events but always sees the
   * newest.
   */
  fun provideEventFlow(): MutableSharedFlow<BasePaymentManager.ContentEvent> {
    return MutableSharedFlow(replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  }

  /**
   * The application is cast to ExApplication before it is handed to DownloadManagerImpl.
   */
  fun provideDownloader(
    application: Application,
    connectivityManager: ConnectivityManager,
    networkReceiver: NetworkMonitor,
    backoffEvent: BackoffEvent,
    scope: CoroutineScope,
    translator: Translator,
    fullStorageEvent: FullStorageEvent
  ): DownloadManager2 = DownloadManagerImpl(application as ExApplication, backoffEvent, scope, translator, fullStorageEvent, connectivityManager)

  fun provideDownloadScheduler(sharedPrefs: AppPreferences, resumeDownloadUseCase: ResumeDownloadUseCase, pauseDownloadUseCase: PauseDownloadUseCase, connectivityManager: ConnectivityManager, scope: CoroutineScope): ConnectionChangeListener =
    ConnectivityDownloadController(sharedPrefs, resumeDownloadUseCase, pauseDownloadUseCase, connectivityManager, scope)

  fun provideNotificationManager(application: Application): NotificationManagerCompat = NotificationManagerCompat.from(application)

  fun provideNotificationHandler(
    translator: Translator,
    networkReceiver: NetworkMonitor,
    notificationDeepLinkHelper: DeepLinkBuilder,
    sharedPrefs: AppPreferences
  ): NotificationController = DownloadNotifier(translator, networkReceiver, notificationDeepLinkHelper, sharedPrefs)

  fun providePowerManager(application: Application): PowerManager = application.getSystemService(Context.POWER_SERVICE) as PowerManager

  fun provideMigrationManager(): MigrationProcessor = MigrationProcessor(MutableStateFlow(null))

  fun provideRemoteConfig(): RemoteConfigProvider {
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    // Limits fetches to at most one per 3600 seconds. The settings call is asynchronous, and the
    // wrapper is returned without waiting for it.
    remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build())
    return app.remoteconfig.RemoteConfigProvider(remoteConfig)
  }

  /**
   * Turns lifecycle callbacks into boolean values sent to the producer of the foreground flow.
   */
  private class ForegroundObserver(private val producer: ProducerScope<Boolean>) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
      producer.emitState(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
      producer.emitState(false)
    }

    companion object {
      /**
       * trySendBlocking can block the calling lifecycle thread while the channel is full. Any
       * exception is printed rather than rethrown, so lifecycle dispatch keeps going.
       */
      private fun ProducerScope<Boolean>.emitState(state: Boolean) {
        try {
          trySendBlocking(state)
        } catch (ex: Exception) {
          ex.printStackTrace()
        }
      }
    }
  }
}
