/*
 * A base fragment that, once its view exists, subscribes to the streams a LoginHelper view model
 * exposes and turns each emission into UI work: a progress dialog for loading states, snackbars
 * and dialogs for messages, page-error tracking, back-stack pops or an app restart for
 * authentication outcomes, and navigation to RemoveDeviceFragment. Every collector runs through
 * the view lifecycle's launchWhenResumed, so it is suspended while the view is below RESUMED and
 * cancelled when the view is destroyed. Login outcomes from both authentication results and the
 * reverse-pairing result reach notifyLoginResult, which publishes a fragment result. Subclasses
 * supply viewModel and must call super.onViewCreated.
 */
package app.login2

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.di.ViewIds
import app.di.core.DialogUtils
import app.di.core.hideKeyboard
import app.login3.LoginHelper
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import login.ReversePairingFragment
import removedevice.RemoveDeviceFragment
import util.getScreenLabel
import util.openSignup
import util.showDialog

/**
 * Works as a bridge between the fragment and LoginHelper
 * by handling basic operations.
 *
 * @param <T> LoginHelper
 */
abstract class BaseViewModelFragment<out T : LoginHelper>(contentLayoutId: Int) : Fragment(contentLayoutId) {

    /**
     * Must be usable by the time onViewCreated runs, because every observer and result listener
     * reads it from there.
     */
    protected abstract val viewModel: T

    /**
     * At most one progress dialog is tracked at a time; dismissProgressDialog clears it before a
     * new one is shown and when the view is destroyed.
     */
    private var progressDialog: AlertDialog? = null

    private fun observeRemoveDevice() {
        val removeDeviceRequests = viewModel.removeDeviceRequests()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            removeDeviceRequests.collect { removeDeviceModel ->
                requireActivity().hideKeyboard(requireView())
                val fragmentManager = parentFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // Each request replaces the container with a RemoveDeviceFragment on the back
                // stack, so Back returns here; that fragment's answer comes back through the
                // "req_remove_device" listener registered in onViewCreated.
                transaction.replace(ViewIds.fragmentContainer, RemoveDeviceFragment(removeDeviceModel))
                transaction.addToBackStack(null)
                // Skip committing once the fragment manager is already destroyed.
                if (!fragmentManager.isDestroyed) {
                    transaction.commit()
                }
            }
        }
    }

    /**
     * Nulling the field after dismissing keeps a second call harmless, which matters because both
     * the loading collector and onDestroyView call this.
     */
    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun observeAuthResult() {
        val authenticationResults = viewModel.authenticationResults()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            authenticationResults.collect { result ->
                when (result) {
                    is AuthenticationFinishResult.Error -> {
                        // Error and Success both pop the top back-stack entry before reporting;
                        // they differ only in the boolean passed on.
                        parentFragmentManager.popBackStack()
                        notifyLoginResult(false)
                    }
                    is AuthenticationFinishResult.Success -> {
                        parentFragmentManager.popBackStack()
                        notifyLoginResult(true)
                    }
                    is AuthenticationFinishResult.LogOut -> {
                        val activity = requireActivity()
                        // A present label is translated; with no label the dialog body is empty.
                        // Pressing OK finishes this activity and starts SplashActivity with the
                        // Login function.
                        val msg = result.label?.let(viewModel::translate) ?: ""
                        DialogUtils.showDialog(activity, false, "", msg) {
                            activity.finish()
                            with(SplashActivity) { activity.start(AuthenticationFunction.Login) }
                        }
                    }
                }
            }
        }

        // Each retry message opens a dialog carrying the action supplied with it.
        val retryOsdMessages = viewModel.retryOsdMessages()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            retryOsdMessages.collect { data ->
                DialogUtils.showRetryDialog(requireActivity(), data.message, data.retryAction)
            }
        }
    }

    private fun observeMessages() {
        val messages = viewModel.messages()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            messages.collect { msg ->
                requireActivity().hideKeyboard(requireView())
                DialogUtils.showSnackbar(requireView(), msg)
            }
        }

        val osdMessages = viewModel.osdMessages()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            osdMessages.collect { osdMessage ->
                requireActivity().hideKeyboard(requireView())
                // The title is translated only when present and otherwise left blank; the body
                // comes from the label, error code and parameters, and an optional OK callback is
                // wrapped in a Runnable.
                val translatedTitle = osdMessage.title?.let { viewModel.loadTranslation(it) }
                val msg = viewModel.loadErrorMessage(osdMessage.label, osdMessage.errorCode, osdMessage.labelParams)
                val activity = requireActivity()
                DialogUtils.showDialog(activity, title = translatedTitle ?: "", message = msg,
                    okTranslationKey = "sg.ui.action.back", onOkClick = osdMessage.onOkClick?.let { Runnable { it() } })
            }
        }

        val appMessageEvents = viewModel.appMessageEvents()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // These events show no UI; each one only records a page error with the current screen
            // label, user code and message.
            appMessageEvents.collect { errorEntry ->
                viewModel.pageTracker().trackPageError(requireContext().getScreenLabel(), errorEntry.userCode, errorEntry.message)
            }
        }
    }

    private fun observeLoading() {
        val loadingStates = viewModel.loadingStates()
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            loadingStates.collect { loading ->
                dismissProgressDialog()
                if (loading) progressDialog = requireContext().showDialog()
            }
        }
    }

    protected open fun notifyLoginResult(success: Boolean) {
        // Subclasses may override to report the outcome differently.
        setFragmentResult("key_login_request_code", bundleOf("key_login_result" to success))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissProgressDialog()
    }

    /**
     * Overrides must call super, or none of the observers or result listeners get registered.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLoading()
        observeMessages()
        observeAuthResult()
        observeRemoveDevice()
        // Only a non-null "result_key" string is passed to removeDevice; a missing value is
        // ignored.
        parentFragmentManager.setFragmentResultListener("req_remove_device", this) { _, bundle ->
            bundle.getString("result_key")?.let(viewModel::removeDevice)
        }
        // A true "result_key_pairing" pops the back stack and reports success; false or a missing
        // key changes nothing.
        parentFragmentManager.setFragmentResultListener("req_reverse_pairing", this) { _, bundle ->
            if (bundle.getBoolean("result_key_pairing")) {
                parentFragmentManager.popBackStack()
                notifyLoginResult(true)
            }
        }
    }

    /**
     * Opens ReversePairingFragment on the back stack, whose outcome returns through the
     * "req_reverse_pairing" listener.
     */
    protected fun showMainScreen() {
        val fragmentManager = parentFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(ViewIds.fragmentContainer, ReversePairingFragment())
        transaction.addToBackStack(null)
        if (!fragmentManager.isDestroyed) {
            transaction.commit()
        }
    }

    protected fun launchProvisioning() {
        // Runs in the fragment's lifecycle scope rather than the view's; when there is no context,
        // the safe call skips both loadProvision and openSignup.
        lifecycleScope.launch {
            context?.openSignup(viewModel.loadProvision())
        }
    }
}
