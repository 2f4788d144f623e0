/*
 * Hosts a GuideView inside the layout's guide_content frame and drives it from
 * ChannelGuideViewModel and FilterViewModel, both scoped to the activity. When the view is
 * created, the model is initialized with the component, the GuideView is built from it, and
 * LiveData observers forward channel state, day buttons and refresh events to the view. Broadcast
 * intent data then triggers reminder, favorites and NPVR refreshes. The content frame gets a top
 * margin equal to the header height, applied once the header is laid out, and onDestroyView drops
 * every view reference.
 */
package guide.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.di.LayoutIds
import app.di.ViewIds
import app.di.core.ViewModelFactoryProvider
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.tv.di.ChannelGuideViewModel
import app.tv.di.GuideView
import app.ui.extensions.setMargins
import app.locale.di.FilterViewModel
import kotlinx.coroutines.launch
import util.lifecycleLazy

/**
 * Fragment to contain guide view implementation.
 */
class GuideFragment : ComponentFragment<GuideComponent>() {

    /**
     * Using requireActivity() as the owner means every fragment of the same activity gets this
     * same model instance, and it outlives this fragment's view.
     */
    private val viewModel by lifecycleLazy {
        viewModels<ChannelGuideViewModel>({ requireActivity() }, factoryProducer = { ViewModelFactoryProvider.factory }).value
    }

    private val filterViewImpViewModel by lifecycleLazy {
        viewModels<FilterViewModel>({ requireActivity() }, factoryProducer = { ViewModelFactoryProvider.factory }).value
    }

    /**
     * This is false whenever no guide view exists, as it does before onViewCreated and after
     * onDestroyView.
     */
    override val isGuideShowing: Boolean
        get() = slotMachineGuideView?.hasActiveFilters() == true

    /**
     * Set in setupGuideView and cleared in onDestroyView, so it is non-null only while the
     * fragment's view exists.
     */
    private var slotMachineGuideView: GuideView? = null

    private var content: FrameLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate layout and return view.
        return inflater.inflate(LayoutIds.fragment_guide, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the child and clearing both references lets the old view tree be freed even
        // though the fragment object itself stays alive.
        content?.removeAllViews()
        content = null
        slotMachineGuideView = null
    }

    override fun onPause() {
        slotMachineGuideView?.apply {
            getCurrentChannelPosition()
        }
        super.onPause()
    }

    override fun onResume() {
        // Because let is called without a safe call, the block still runs when there is no view,
        // and setFilter then receives null.
        slotMachineGuideView?.selectedFilter.let {
            viewModel.setFilter(it)
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupGuideView(view)
        observeEvents()

        // The content view needs a top margin equal to the header height to be properly positioned
        headerView()?.let { header ->
            if (ViewCompat.isLaidOut(header) && !header.isLayoutRequested)
                // A header that is laid out with no pending layout already has its final height,
                // so the margin can be applied at once.
                applyContentMargin()
            else {
                header.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // The listener removes itself first, so the margin is set only on the
                        // header's next layout pass.
                        v.removeOnLayoutChangeListener(this)
                        applyContentMargin()
                    }
                })
            }
        }
    }

    private fun setupGuideView(view: View) {
        content = view.findViewById(ViewIds.guide_content)

        with(viewModel) {
            // This must run before the GuideView is built, because that view receives this model
            // and reads scrollTimeStampModel from it.
            initialize(component)

            // Initialize view.
            slotMachineGuideView = GuideView(
                requireContext(),
                this@with,
                translator(),
                appConfigProvider(),
                filterViewImpViewModel
            ).apply {
                setupFilter(
                    view.findViewById(ViewIds.guide_coordinator),
                    content
                )

                setScrollTimeStampModel(scrollTimeStampModel)
            }

            // These observers are tied to viewLifecycleOwner, so they stop when the view is
            // destroyed, and the safe calls skip the update if the view is already gone.
            channels.observe(viewLifecycleOwner, { newStatus ->
                slotMachineGuideView?.renderState(newStatus)
            })

            dayButtonsState.observe(viewLifecycleOwner, {
                slotMachineGuideView?.updateDayButtons(it)
            })

            refreshEvent.observe(viewLifecycleOwner, {
                slotMachineGuideView?.notifyAdapterChanged()
            })
        }
        content?.addView(slotMachineGuideView)
    }

    private fun observeEvents() {
        with(viewModel.broadcastIntentMap) {
            getIntentData("app.norvator.tv.online.Reminder").observe(viewLifecycleOwner) {
                viewModel.refreshReminders()
            }
            getIntentData("favoritesChanged").observe(viewLifecycleOwner) {
                // Runs in the view lifecycle's scope, so the launched work is cancelled when the
                // view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.refreshFavorites()
                }
            }
            getIntentData("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr").observe(viewLifecycleOwner) {
                viewModel.refreshNpvr()
            }
        }
    }

    private fun applyContentMargin() {
        // The margin uses the header's current height, which is null when there is no header.
        content?.setMargins(top = headerView()?.height)
    }

    companion object
}
