package app.norvator.tv.norvator

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import app.crashreporting.CustomUncaughtExceptionHandler
import app.di.ApplicationSetup
import app.di.DaggerAppComponent
import app.di.module.AppPreferences
import app.di3.Translator
import app.norvator.tv.norvator.login.splash.SplashActivity
import cache.CacheRegistry
import com.google.firebase.FirebaseApp
import java.lang.ref.WeakReference

/**
 * The application: builds the component graph once per process and hands it out to the screens,
 * views and services that Android creates itself.
 */
class ExApplication : Application() {

    /**
     * Set by the launch flow while it resolves where to go, so other parts can tell the app is
     * still starting.
     */
    var loading: Boolean = false

    private var currentActivity: WeakReference<Activity>? = null
    private var awaitingActivityResult: Boolean = false

    /**
     * Bumped whenever the user or the cached data change. An activity created under an older stamp
     * recreates itself when it resumes.
     */
    private var recreateStamp: Int = 0

    lateinit var component: DaggerAppComponent
        private set

    val preferences: AppPreferences get() = component.appPreferences

    val translator: Translator get() = component.translator

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Installed first, so a crash while the graph is built is filtered like any other.
        Thread.setDefaultUncaughtExceptionHandler(CustomUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()))
        registerActivityLifecycleCallbacks(ActivityTracker())
        // The manifest's startup provider (process lifecycle), created here too for a host that creates no providers.
        InitializationProvider().attachInfo(this, null)
        FirebaseApp.initializeApp(this)
        component = DaggerAppComponent(this)
        createNotificationChannels()
        ApplicationSetup.initialize(this)
        component.zenvotoApi.initialise(isFirebaseEnabled = FirebaseApp.getApps(this).isNotEmpty())
    }

    fun currentActivity(): Activity? = currentActivity?.get()

    /**
     * The download notifications are built for the "dtg" channel (DownloadModule); push
     * notifications make their own channel when they arrive.
     */
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel("dtg", translator.translate("sg.ui.download"), NotificationManager.IMPORTANCE_LOW)
        )
    }

    /**
     * Remembers the activity the user sees, for code that has to act on the screen in front.
     */
    private inner class ActivityTracker : ActivityLifecycleCallbacks {
        private var languageObserved = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivity = WeakReference(activity)
            // Back in front, the account's language is applied and the screens are told to refresh. The observer
            // (and the settings client it holds) is made with the first screen, once the endpoint setting is read.
            if (!languageObserved) {
                languageObserved = true
                ProcessLifecycleOwner.get().lifecycle.addObserver(component.languageSessionObserver)
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity?.get() === activity) currentActivity = null
        }
    }

    companion object {
        lateinit var instance: ExApplication
            private set

        // The same component is handed out under every accessor name its callers use.
        @get:JvmName("appComponentValue")
        val appComponent: DaggerAppComponent get() = instance.component

        fun appComponent(): DaggerAppComponent = instance.component

        fun getAppComponent(): DaggerAppComponent = instance.component

        @get:JvmName("componentValue")
        val component: DaggerAppComponent get() = instance.component

        fun component(): DaggerAppComponent = instance.component

        fun getComponent(): DaggerAppComponent = instance.component

        val diComponent: DaggerAppComponent get() = instance.component

        @get:JvmName("injectorValue")
        val injector: DaggerAppComponent get() = instance.component

        fun getInjector(): DaggerAppComponent = instance.component

        val graph: DaggerAppComponent get() = instance.component

        @get:JvmName("coreComponentValue")
        val coreComponent: DaggerAppComponent get() = instance.component

        fun coreComponent(): DaggerAppComponent = instance.component

        fun dataComponent(): DaggerAppComponent = instance.component

        fun getDataComponent(): DaggerAppComponent = instance.component

        fun dataProvider() = instance.component.dataProvider

        fun dataSource() = instance.component.dataProvider

        fun services(): DaggerAppComponent = instance.component

        fun config() = instance.component.appConfigProvider

        val appConfig get() = instance.component.appConfigProvider

        @get:JvmName("viewModelFactoryValue")
        val viewModelFactory get() = instance.component.viewModelFactory

        fun viewModelFactory() = instance.component.viewModelFactory

        fun getViewModelFactory() = instance.component.viewModelFactory

        fun appContext(): Context = instance.applicationContext

        fun getMRecreateStamp(): Int = instance.recreateStamp

        fun setAwaitingActivityResult(awaiting: Boolean) {
            instance.awaitingActivityResult = awaiting
        }

        /**
         * Recreates the activity when the stamp it was created under is no longer current.
         */
        fun handleRestartIfNeeded(activity: Activity, stamp: Int) {
            if (stamp != instance.recreateStamp) activity.recreate()
        }

        /**
         * Drops every cached answer. With recreate set, the open activities are rebuilt too when
         * they come back to the front.
         */
        fun invalidateCache(recreate: Boolean) {
            instance.component.cacheRegistry.clearCaches()
            if (recreate) instance.recreateStamp++
        }

        /**
         * Another user logged in or out: nothing cached for the previous one may be shown.
         */
        fun onUserChanged() {
            invalidateCache(true)
        }

        /**
         * Starts the activity again with its current intent.
         */
        fun restartActivity(activity: Activity) {
            val intent = Intent(activity.intent).setClass(activity, activity.javaClass)
            activity.finish()
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Goes through the start again, on a fresh task.
         */
        fun restartApp(activity: Activity) {
            val intent = Intent(activity, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
