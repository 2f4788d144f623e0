/*
 * Adds shared behaviour to the app's TV screens by extending BaseAppActivity: dependency
 * injection, forwarding of lifecycle callbacks to an observable, an optional debug overlay, and
 * routing of login, sign-up, deep-link and questionnaire requests. onCreate sets the order: it
 * locks orientation, injects fields, then starts the collectors and listeners that use them.
 * Events arrive from injected flows and from fragment results; the collectors run only while the
 * activity is resumed. Each event leads to a screen launch, a login sheet or a recreate of this
 * activity. Subclasses change behaviour by overriding the open methods, such as
 * isLoginHandlingActivity and isRotateOnPhoneAllowed.
 */
package app.di.injector

import activity.BaseAppActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import cache.CacheRegistry
import app.csat.Action
import app.ui.EnvironmentInfoView
import app.di.providers.DeepLinkManager
import app.di.core.DialogUtils
import io.reactivex.disposables.CompositeDisposable
import zenvoto.ZenvotoHelper
import app.ui.navbar.LogOutEvent
import app.helpers.delayedFlow
import app.di.ViewIds
import io.reactivex.Maybe
import io.reactivex.Observable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import app.lifecycle.ActivityLifecycleObservable
import login.GenericActionsBottomSheetDialog as GenericActionsBottomSheet
import app.login2.DemoAssetChecker
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.di3.Translator
import app.login2.TvApiLoginContract
import util.isGooglePlayServicesAvailable
import util.openSignup
import util.playAsset
import util.putDeepLinkAction
import res.BoolRes
import wrapper.BaseContextWrapper
import java.util.concurrent.TimeUnit
import javax.inject.Inject

abstract class TvBaseActivity : BaseAppActivity() {

    @Inject
    lateinit var deepLinkManager: DeepLinkManager

    @Inject
    lateinit var translator: Translator

    /**
     * A MutableStateFlow keeps only its latest value and skips a value equal to the current one.
     * The Consumable wrapper is marked by consume() once an activity has handled the action.
     */
    @Inject
    lateinit var zenvotoEventFlow: MutableStateFlow<Consumable<Action>>

    @Inject
    lateinit var cacheCleaner: CacheRegistry

    private var debugView: EnvironmentInfoView? = null

    @Inject
    lateinit var logOutEvent: LogOutEvent

    @Inject
    lateinit var canPlayAsset: DemoAssetChecker

    @Inject
    lateinit var zenvotoHelper: ZenvotoHelper

    private var isLoginHandlingActivity = false

    @Inject
    lateinit var sharedPrefs: AppPreferences

    @Inject
    lateinit var provisionRepository: ProvisionRepository

    private var rotateOnPhoneAllowed: Boolean = false

    /**
     * Disposed in onDestroy. RxJava disposes anything added to an already disposed
     * CompositeDisposable at once, so subclasses must add to it only before destruction.
     */
    val onDestroyDisposables: CompositeDisposable = CompositeDisposable()
    private var timerJob: Job? = null

    private val lifecycleObservable = ActivityLifecycleObservable()

    /**
     * Registered while the activity is being constructed, because the result API requires
     * registration before the activity reaches STARTED. Every result is passed on unchanged to
     * onTvApiLoginResult.
     */
    protected val startTVAPILoginActivity = registerForActivityResult(TvApiLoginContract()) {
        onTvApiLoginResult(it)
    }

    companion object {
        private const val DEBUG_OVERLAY_DELAY_SECONDS = 5L
    }

    /**
     * Registered recursively in onCreate, so attaching any fragment, including a child fragment,
     * shows the debug overlay again and restarts its hide timer.
     */
    private val listener = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentAttached(fm, f, context)
            startHideTimer()
        }
    }

    /**
     * Does nothing when the content container is missing. The method returns early only if a view
     * with ViewIds.environmentInfo is still in the container; otherwise it adds a new overlay and
     * stores it in debugView.
     */
    private fun showDebugView() {
        val container = findViewById<ViewGroup>(android.R.id.content)

        // An existing overlay that is still in the content view is refreshed and shown again. If
        // it was removed from the view, a new one is created and added.
        debugView?.let {
            it.updateLabels()
            it.visibility = View.VISIBLE
            val debugInfoView = container?.findViewById<View>(ViewIds.environmentInfo)
            if (debugInfoView != null) {
                return
            }
        }
        val newEnvView = EnvironmentInfoView(this)
        container?.addView(newEnvView)
        debugView = newEnvView
    }

    /**
     * Runs only when tvapiDebugMode is set. The previous timer is cancelled first, so only the
     * latest call hides the overlay, 5 seconds after the delayed flow emits. Because the job uses
     * launchWhenResumed, no hiding happens while the activity is paused.
     */
    private fun startHideTimer() {
        if (!sharedPrefs.tvapiDebugMode) return
        showDebugView()
        timerJob?.cancel()
        timerJob = lifecycleScope.launchWhenResumed {
            delayedFlow(DEBUG_OVERLAY_DELAY_SECONDS, TimeUnit.SECONDS).collect {
                debugView?.visibility = View.GONE
            }
        }
    }

    /**
     * collectLatest cancels the handling of an earlier event when a newer one arrives. An event
     * with a null value, or an in-app action seen by a login-handling activity, returns before
     * consume(). Such an event therefore stays unconsumed for another collector.
     */
    private fun observeZenvotoEvents() {
        lifecycleScope.launchWhenResumed {
            zenvotoEventFlow.collectLatest {
                val zenvotoEvent = it.value ?: return@collectLatest
                when (zenvotoEvent) {
                    is Action.DeepLinkAction -> {
                        openDeepLinkActivity(zenvotoEvent)
                    }
                    is Action.CsatAction -> {
                        openZenvotoWebPage(zenvotoEvent)
                    }
                    is Action.InAppAction -> {
                        if (isLoginHandlingActivity()) return@collectLatest
                        zenvotoHelper.trackEvent(zenvotoEvent.getEventName())
                    }
                }
                it.consume()
            }
        }
    }

    /**
     * With SharingStarted.Eagerly the upstream logOutEvent flow is collected from onCreate onward
     * in lifecycleScope. The consumer still only acts while the activity is resumed.
     */
    private fun collectLogOutEvents() {
        val authFlow = logOutEvent
            .shareIn(lifecycleScope, SharingStarted.Eagerly)
        lifecycleScope.launchWhenResumed {
            authFlow.collect {
                handleAuthenticationApi(it)
            }
        }
    }

    private fun openZenvotoWebPage(zenvotoEvent: Action.CsatAction) {
        WebPageActivity.start(
            this,
            zenvotoEvent.getPageUrl(),
            translator.translate("sg.ui.csat.questionnaire")
        )
    }

    /**
     * Suspends while deepLinkManager resolves the URL. The resolved action is then passed as an
     * extra to a fresh TVApiMainActivity.
     */
    private suspend fun openDeepLinkActivity(zenvotoEvent: Action.DeepLinkAction) {
        val deepLinkAction = deepLinkManager.getDeepLinkAction(zenvotoEvent.getUrl())
        val intent = Intent(this, TVApiMainActivity::class.java).putDeepLinkAction(deepLinkAction)
        startActivity(intent)
    }

    /**
     * Listens for the "logAction" fragment result, which the login bottom sheet presumably sets.
     * Only while this activity is at least started, a result whose payload is not a LogAction is
     * ignored.
     */
    private fun registerLogActionListener() {
        supportFragmentManager.setFragmentResultListener(
            "logAction", this
        ) { _, data ->
            val response =
                data.getSerializable("logActionResponse") as? GenericActionsBottomSheet.LogAction
                    ?: return@setFragmentResultListener
            handleLogAction(response)
        }
    }

    /**
     * The result value is not read. The main screen swaps its intent for one pointing to the home
     * discovery component with force_update set, then restarts. The details screen only recreates
     * itself.
     */
    private fun onTvApiLoginResult(result: Boolean?) {
        if (this is TVApiMainActivity) {
            val intent = Intent().apply {
                putExtra("component_type", ComponentType.DISCOVERY)
                putExtra("component_id", "home")
                putExtra("force_update", true)
            }
            this.intent = intent
            ExApplication.restartActivity(this)
        }
        if (this is TvApiDetailsActivity) {
            recreate()
        }
    }

    open fun observeVisibility(): Maybe<Boolean> {
        return lifecycleObservable.getOnMaybeDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(BaseContextWrapper.wrap(newBase))
    }

    open fun isRotateOnPhoneAllowed(): Boolean {
        return rotateOnPhoneAllowed
    }

    /**
     * SIGNUP does not open a screen directly. It starts a coroutine that fetches the provision
     * first. Any other value does nothing.
     */
    fun handleLogAction(logAction: GenericActionsBottomSheet.LogAction) {
        when (logAction) {
            GenericActionsBottomSheet.LogAction.REGISTER -> {
                TvApiLoginActivity.start(this, AuthenticationFunction.Register)
            }
            GenericActionsBottomSheet.LogAction.SIGNUP -> startProvisionLoading()
            GenericActionsBottomSheet.LogAction.SIGN_IN_TVAPI -> {
                startTVAPILoginActivity.launch(AuthenticationFunction.Login)
            }
            GenericActionsBottomSheet.LogAction.SIGN_IN_SAPI -> {
                LoginActivity.startLogin(this, 4321, true)
            }
            else -> {
            }
        }
    }

    /**
     * Screens that are LoginActivity never react. The TV API login is launched with a null input,
     * unlike SIGN_IN_TVAPI, which passes AuthenticationFunction.Login.
     */
    open fun handleAuthenticationApi(authenticationApi: AuthenticationApi) {
        if (this is LoginActivity) return
        when (authenticationApi) {
            AuthenticationApi.SAPI -> {
                LoginActivity.startLogin(this, 0)
            }
            AuthenticationApi.TVAPI -> {
                startTVAPILoginActivity.launch(null)
            }
            else -> {
            }
        }
    }

    /**
     * The returned Job belongs to lifecycleScope, so the provision fetch and the sign-up launch
     * are cancelled if the activity is destroyed first.
     */
    protected fun startProvisionLoading(): Job = lifecycleScope.launch {
        val provision = provisionRepository.getProvision()
        this@TvBaseActivity.openSignup(provision)
    }

    /**
     * Defaults to false because the backing field is never set in this class. Subclasses override
     * this method to skip logout collection and in-app action tracking.
     */
    open fun isLoginHandlingActivity(): Boolean {
        return isLoginHandlingActivity
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For this request code the activity recreates itself, and super is not called, so
        // fragments do not receive that result.
        if (requestCode == 1234) {
            recreate()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before injection. An override of isRotateOnPhoneAllowed
        // must not read injected fields here.
        applyOrientationLock()
        super.onCreate(savedInstanceState)
        // Injection has to precede the calls below, because they read lateinit fields such as
        // sharedPrefs, zenvotoEventFlow and logOutEvent.
        ExApplication.getComponent().injectTvBaseActivity(this)
        lifecycleObservable.dispatchCreate(this)
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            listener,
            true
        )
        observeZenvotoEvents()
        if (!isLoginHandlingActivity()) {
            collectLogOutEvents()
        }
        registerLogActionListener()
        startHideTimer()
    }

    /**
     * Lifecycle events are dispatched after super for create, start and resume, and before super
     * for pause, stop and destroy. Observers therefore see each state while the activity is
     * actually in it.
     */
    override fun onDestroy() {
        onDestroyDisposables.dispose()
        lifecycleObservable.dispatchDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        lifecycleObservable.dispatchPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleObservable.dispatchResume(this)
    }

    override fun onStart() {
        super.onStart()
        lifecycleObservable.dispatchStart(this)
    }

    override fun onStop() {
        lifecycleObservable.dispatchStop(this)
        super.onStop()
    }

    /**
     * Skips the sheet if one is already attached. It also skips when the state is saved, because
     * showing a DialogFragment after onSaveInstanceState throws IllegalStateException.
     */
    protected fun openLoginDialog(withCancel: Boolean = false) {
        if (supportFragmentManager.fragments.any { it is GenericActionsBottomSheet }) return
        if (supportFragmentManager.isStateSaved) return
        val dialog = GenericActionsBottomSheet(
            GenericActionsBottomSheet.Model.SignInPrompt,
            withCancel
        )
        dialog.show(supportFragmentManager, null)
    }

    fun playAsset(
        asset: ShortAsset,
        origin: String?,
        startingPoint: PlayerStartingPoint,
        restart: Boolean,
        preview: Boolean
    ) {
        lifecycleScope.launch {
            // The lock check is a suspending call inside lifecycleScope. A locked asset prompts
            // sign-in with a sheet that cannot be cancelled, instead of playing.
            if (canPlayAsset.isAssetLocked(asset)) {
                openLoginDialog()
            } else {
                // util's Context.playAsset opens the player; on this activity the call would pick this member again
                (this@TvBaseActivity as Context).playAsset(asset, origin, startingPoint, restart, preview)
            }
        }
    }

    /**
     * Delegates to the activity's own lifecycleObservable, which receives every dispatch call made
     * in the lifecycle overrides.
     */
    open fun observeLifecycle(state: Int): Observable<out Activity> = lifecycleObservable.getStateObservable(state)

    /**
     * Tablets and activities that allow rotation keep their orientation free. Every other activity
     * is forced to portrait.
     */
    open fun applyOrientationLock() {
        val dontLockOrientation = resources.getBoolean(BoolRes.isTablet) || isRotateOnPhoneAllowed()
        if (dontLockOrientation) return
        // On Android 8.0, requesting a fixed orientation from a translucent activity throws. The
        // lock is therefore skipped when windowIsTranslucent resolves with data -1.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            val attr = TypedValue()
            theme.resolveAttribute(android.R.attr.windowIsTranslucent, attr, true)
            if (attr.data == -1) {
                return
            }
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Only checks Play Services availability and shows the error dialog when it is missing.
     * Otherwise the method returns without doing anything.
     */
    fun ensureLoggedIn() {
        if (!isGooglePlayServicesAvailable) {
            DialogUtils.instance.showPlayServicesError(this)
        }
    }

}
