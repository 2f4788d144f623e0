/*
 * Shows how much recording storage is used and lets the user remove all recordings. When the view
 * is created, the page id goes to the view model and the translated labels are filled in a
 * coroutine. Each recordings value then sets the usage text, progress bar and remove button. The
 * button opens a confirmation dialog, and confirming starts removal in the view model, which then
 * reloads recordings and so updates this same screen.
 */
package storage

import activity.base.BaseFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.di.LayoutIds
import app.di.ViewIds
import app.di.core.DialogUtils
import app.di.core.FragmentOwnerProvider
import app.di.core.ViewModelFactoryProvider
import app.di.core.ViewModelStoreProvider
import app.di.core.observeNonNull
import app.ui.navbar.BackPressHandler
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class StorageFragment : BaseFragment(), BackPressHandler {

    /**
     * The view model is created lazily on first access, from the store given by
     * FragmentOwnerProvider wrapping this fragment and the factory from ViewModelFactoryProvider.
     */
    private val viewModel: StorageViewModel by createViewModelLazy(StorageViewModel::class, ViewModelStoreProvider(FragmentOwnerProvider(this)), factoryProducer = ViewModelFactoryProvider)

    /**
     * Set only in onViewCreated, so the ?. calls on it do nothing before then.
     */
    private var buttonRemoveRecordings: MaterialButton? = null

    private fun onRemoveRecordingsConfirmed(dialog: DialogInterface, buttonIndex: Int) {
        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed.
        viewModel.removeRecordings().observe(viewLifecycleOwner, onRemoveRecordingsResultObserver)
    }

    // The removal result needs no further handling here
    private val onRemoveRecordingsResultObserver = Observer<Unit> { }

    private val pageId = "storage_page"

    private fun onRemoveRecordingsClicked(v: View) {
        // The dialog may be null, and then nothing is shown and no removal can start.
        val dialog = DialogUtils.instance.createRemoveSeriesDialog(requireActivity(), DialogInterface.OnClickListener { dialog, buttonIndex -> onRemoveRecordingsConfirmed(dialog, buttonIndex)})
        dialog?.show()
    }

    private fun loadTexts(view: View) {
        // translateToString suspends, so the texts are set in a coroutine after onViewCreated has
        // returned.
        lifecycleScope.launch {
            val titleTxt: TextView = view.findViewById(ViewIds.npvrTitleText) as TextView
            titleTxt.text = translator.translateToString("sg.ui.library.npvr")
            val spaceTxt: TextView = view.findViewById(ViewIds.storageSpaceText) as TextView
            spaceTxt.text = translator.translateToString("sg.ui.storage.space")
            buttonRemoveRecordings?.text = translator.translateToString("sg.ui.account.npvr.remove_recordings")
            val removeTxt: TextView = view.findViewById(ViewIds.npvrRemoveText) as TextView
            removeTxt.text = translator.translateToString("sg.ui.storage.npvr.remove")
            val descTxt: TextView = view.findViewById(ViewIds.npvrDescriptionText) as TextView
            descTxt.text = translator.translateToString("sg.ui.storage.npvr.desc")
        }
    }

    override val contentLayoutRes: Int? = LayoutIds.storageFragment

    /**
     * A getter, so the title is translated again on each read.
     */
    override val titleText: String get() = translator.translate("sg.ui.storage")

    override fun hasBackButton() = super<BackPressHandler>.hasBackButton()

    override val currentPageId: String get() = pageId

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initPage(currentPageId)
        buttonRemoveRecordings = view.findViewById(ViewIds.removeRecordingsButton)

        loadTexts(view)

        // Runs again for every recordings value, including the reload that the view model posts
        // after a removal.
        observeNonNull(viewModel.loadRecordings()) {
            // The share is computed in doubles before truncating, so 5400 used of 36000 gives 15,
            // and hours use integer division, so 5400 / 3600 gives 1. If maxDuration is 0, the
            // double division gives NaN, which becomes 0, or infinity, which becomes
            // Int.MAX_VALUE.
            val usage = (it.usedDuration.toDouble() / it.maxDuration.toDouble() * 100).toInt()
            val usedHours = it.usedDuration / 3600
            val maxHours = it.maxDuration / 3600
            val usageText: TextView = view.findViewById(ViewIds.storageUsedText) as TextView
            usageText.text = translator.translateWithArgs("sg.ui.storage.used", usedHours, maxHours)
            val progress = view.findViewById<ProgressBar>(ViewIds.storageProgressBar)
            progress.progress = usage
            // Hide the button when the used share rounds down to zero
            buttonRemoveRecordings?.visibility = if (usage == 0) View.GONE else View.VISIBLE
        }

        // Registered after the observer, and each click opens a new dialog.
        buttonRemoveRecordings?.setOnClickListener { v: View -> onRemoveRecordingsClicked(v) }
    }

    companion object {
    }

}
