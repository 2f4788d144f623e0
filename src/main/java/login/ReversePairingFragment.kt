/*
 * Shows a pairing code screen. When the view is created, it binds the views, starts collecting the
 * view model's code, progress and success flows, and asks the view model to start pairing.
 * Collected values switch the code text, retry button and progress bar. A true success value posts
 * a fragment result and pops the back stack, while pausing cancels pairing and falls back to the
 * retry state.
 */
package login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope
import app.di.R
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.ui.extensions.applyText
import com.google.android.material.button.MaterialButton
import tv.norvator.norvator_components.FontImageView

class ReversePairingFragment : Fragment(R.layout.fragment_reverse_pairing) {

    companion object {
        /**
         * Request key the caller listens on; the result bundle carries RESULT_KEY_PAIRING set to
         * true, and it is only sent on success.
         */
        const val REQ_REVERSE_PAIRING = "req_reverse_pairing"
        const val RESULT_KEY_PAIRING = "result_key_pairing"
    }

    private val viewModel: ReversePairingViewModel by createViewModelLazy(
        ReversePairingViewModel::class,
        ViewModelStoreProvider(FragmentOwnerProvider(this)),
        factoryProducer = ViewModelFactoryProvider
    )

    /**
     * Set in bindViews; each stays null if the layout has no matching view.
     */
    private var code: TextView? = null
    private var progressBar: ContentLoadingProgressBar? = null
    private var retryButton: MaterialButton? = null

    private fun observeFlows(pairingCode: TextView) {
        // Collection runs only while the view lifecycle is resumed and ends when the view is
        // destroyed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.code.collect {
                pairingCode.applyText(it)
                // Offer a retry only while no code is shown
                retryButton?.visibility =
                    if (it.isNullOrBlank()) View.VISIBLE else View.GONE
            }
        }

        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.progressbar.collect {
                progressBar?.visibility = if (it) View.VISIBLE else View.GONE
            }
        }

        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // False values are ignored, so only a true emission finishes the screen.
            viewModel.finishWithSuccess.collect {
                if (it) {
                    setFragmentResult(
                        REQ_REVERSE_PAIRING,
                        bundleOf(RESULT_KEY_PAIRING to true)
                    )

                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    private fun bindViews(view: View) {
        with(view) {
            findViewById<TextView>(R.id.pairing_explanation_title).text =
                viewModel.translator.translate("sg.ui.ziggoreversepairing.create")
            findViewById<TextView>(R.id.pairing_explanation_message).text =
                viewModel.translator.translate("sg.ui.ziggoreversepairing.create.desc")

            findViewById<FontImageView>(R.id.left_menu_back).setOnClickListener {
                requireActivity().onBackPressed()
            }
            // observeFlows runs only when the code view exists; without it, no flow is collected.
            code = findViewById<TextView>(R.id.pairing_explanation_code)?.also {
                observeFlows(it)
            }
            retryButton = findViewById<MaterialButton>(R.id.pairing_explanation_retry_button).apply {
                text = viewModel.translator.translate("sg.ui.action.pairingcode.create")
                setOnClickListener { viewModel.startPairing() }
            }
            // Assigned after observeFlows, but collection waits for resume, so progressBar is set
            // before the first value arrives.
            progressBar = findViewById(R.id.pairing_progress_bar)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops pairing while the screen is not visible and leaves the retry button as the way to
        // restart it.
        viewModel.cancelPairing()
        code?.visibility = View.GONE
        retryButton?.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Called after the views are bound, so the retry button and translated texts exist when
        // pairing starts.
        viewModel.startPairing()
    }
}
