/*
 * Base screen class that injects shared services and manages a progress dialog, the cast menu and
 * two activity-result flows for its subclasses. onCreate injects the lateinit fields, registers a
 * fragment callback, optionally shows the progress dialog and starts collecting member-selection
 * requests from the view model. Each request launches the members contract, and the picked member
 * goes back to the view model's selectMember. onDestroy undoes the dialog, cast and callback
 * setup, and recreate clears view models and request state before rebuilding.
 */
package app.ui.navbar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.di.injector.TvBaseActivity
import app.injection2.MemberPickResult
import app.injection2.MembersContract
import norvaren.NorvaRenContract
import norvaren.PinResultData
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import app.ui.ComponentIconProvider
import app.ui.StoreViewModel
import cast2.CastDialogFactory
import cast2.CastMenuPopup
import javax.inject.Inject
import network.WebRequest
import res.BoolRes
import security.DeviceTestHelper
import util.isLandscape
import util.showDialog

abstract class BaseActivity : TvBaseActivity() {

    /**
     * Set by the inject call in onCreate, so reading it before then throws.
     */
    @Inject
    lateinit var componentIconProvider: ComponentIconProvider

    @Inject
    lateinit var sessionHandler: SessionHandler2

    protected var progressDialog: AlertDialog? = null

    /** The device's root check, over the preferences injected in onCreate. */
    val deviceTestHelper: DeviceTestHelper by lazy { DeviceTestHelper(this, sharedPrefs) }

    /**
     * Read once from a boolean resource on first access; isPhone is always its negation.
     */
    protected val isTablet: Boolean by lazy { resources.getBoolean(BoolRes.tablet) }
    protected val isPhone: Boolean by lazy { !isTablet }

    /**
     * Subclasses override this with false to skip the dialog that onCreate shows.
     */
    open val showProgressOnCreate: Boolean = true

    /**
     * Registered recursively in onCreate, so views of nested child fragments also reach
     * onFragmentViewReady, while NavigationFragment views are skipped.
     */
    private val fragmentLifecycleCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState)
            if (f !is NavigationFragment) onFragmentViewReady(fm, f, v)
        }
    }

    open fun onFragmentViewReady(fm: FragmentManager, f: Fragment, v: View) {}

    @Inject
    lateinit var webRequest: WebRequest

    /**
     * Launchers are created as field initializers because the result API requires registration
     * before the activity is started.
     */
    protected val norvaRenContract = registerForActivityResult(NorvaRenContract(), ::handleNorvaRenResult)

    /**
     * Null when the activity is itself a MembersActivity, so requests collected there launch
     * nothing.
     */
    private val memberSelectionLauncher: ActivityResultLauncher<String>? =
        if (this is MembersActivity) null
        else registerForActivityResult(MembersContract(), ::onMemberSelected)

    abstract val baseController: StoreViewModel

    /**
     * Null when the controller is not a BaseViewModel, which disables request observation and
     * member selection.
     */
    private val baseViewModel: BaseViewModel? get() = baseController as? BaseViewModel

    private fun observeMemberRequests() {
        val viewModel = baseViewModel ?: return
        val memberRequests = viewModel.memberSelectionRequests()
        // Collection is suspended while the activity is not resumed, so a request only launches
        // the picker while the screen is in front.
        lifecycleScope.launchWhenResumed {
            memberRequests.collect {
                memberSelectionLauncher?.launch("ACTION_CHOOSE_MEMBER_FORCED")
            }
        }
    }

    private fun handleNorvaRenResult(data: PinResultData) {
        data.doOnResult(data.pinResult)
    }

    private fun onMemberSelected(memberPickResult: MemberPickResult) {
        // A result with no selected member leaves the view model untouched.
        memberPickResult.selectedMember?.let { baseViewModel?.selectMember(it) }
    }

    protected fun showProgressDialog() {
        // If showDialog throws, the exception is printed and progressDialog keeps its previous
        // value.
        try {
            progressDialog = showDialog()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun dismissProgressDialog() {
        progressDialog?.dismiss()
        // Clearing the field makes repeated calls, such as from onDestroy, do nothing.
        progressDialog = null
    }

    fun hideProgress() {
        dismissProgressDialog()
    }


    @Inject
    lateinit var castDialog: CastMenuPopup

    fun attachCastDialog() {
        val rootView = findViewById<View>(android.R.id.content)
        castDialog.show(rootView)
        ensureLoggedIn()
    }

    protected fun isNotLargeScreen() = !isLandscape

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is handled here: it clears the awaiting flag and, on RESULT_OK,
        // rebuilds through the overridden recreate. Every code still reaches super.
        if (requestCode == 1) {
            ExApplication.setAwaitingActivityResult(false)
            if (resultCode == Activity.RESULT_OK) {
                recreate()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyOrientationLock()
        // Runs before anything below reads the injected fields.
        ExApplication.appComponent().castComponent(CastDialogFactory(this)).inject(this)

        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, true)

        if (showProgressOnCreate) showProgressDialog()
        observeMemberRequests()
    }

    @CallSuper
    override fun onDestroy() {
        dismissProgressDialog()
        castDialog.release()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallback)
        super.onDestroy()
    }

    override fun recreate() {
        // Clearing the store first gives the rebuilt activity fresh view models; request and cache
        // state are cleared before super.recreate.
        viewModelStore.clear()

        webRequest.clear()
        cacheCleaner.clearCaches()
        super.recreate()
    }
}
