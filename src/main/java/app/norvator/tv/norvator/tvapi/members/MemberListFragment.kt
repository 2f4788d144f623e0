/*
 * Shows the member grid and switches it between a list layout and an edit mode according to the
 * view model's mode value. setupViews wires everything once the views are bound. The display
 * switch writes straight to preferences, and each mode change rebuilds the adapter and cross-fades
 * between logo and toolbar. The member view state drives loading, binding or finishing the
 * activity. Adapter callbacks either open MemberEditFragment after storing the member to edit, or
 * finish the activity with the chosen member id.
 */
package app.norvator.tv.norvator.tvapi.members

import app.analytics.AnalyticsTracker
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.di.core.AppComponentProvider
import core.injectedViewModels
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.di.module.AppPreferences
import app.di.IntegerIds
import app.di.ResourceIds
import app.di.ViewIds
import spacing.SpacingDecoration
import app.di3.Translator
import tvmain.TvMainView
import app.injection2.MembersViewModel

class MemberListFragment : Fragment() {

    private var toolbar: TopComponentToolbar? = null
    private var logoLayout: ConstraintLayout? = null
    private var displaySwitchContainer: ConstraintLayout? = null
    private var displaySwitchLabel: TextView? = null
    private var displaySwitchSubtitle: TextView? = null
    private var logo: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var displaySwitch: SwitchCompat? = null
    private var progressBar: ContentLoadingProgressBar? = null

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var sharedPrefs: AppPreferences

    private val viewModel: MembersViewModel by injectedViewModels<MembersViewModel> { requireActivity() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection runs here, before onViewCreated, because setupViews reads translator and
        // sharedPrefs, and an unset lateinit field would throw.
        ExApplication.component().injectMemberListFragment(this)

        return inflater.inflate(ResourceIds.fragment_member_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the adapter is detached here; setupViews creates a
        // fresh adapter the next time a view is built.
        recyclerView?.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById(ViewIds.toolbar)
        logoLayout = view.findViewById(ViewIds.logo_layout)
        displaySwitch = view.findViewById(ViewIds.display_switch)
        recyclerView = view.findViewById(ViewIds.recycler_view)
        progressBar = view.findViewById(ViewIds.progressBar)
        displaySwitchContainer = view.findViewById(ViewIds.display_switch_container)
        logo = view.findViewById(ViewIds.logo)
        displaySwitchLabel = view.findViewById(ViewIds.display_switch_label)
        displaySwitchSubtitle = view.findViewById(ViewIds.display_switch_subtitle)

        setupViews()
    }

    private fun setupViews() {
        // Sets the starting visibility: in list layout the logo header shows and the toolbar
        // hides, and in edit mode the reverse. Later switches go through applyDisplayMode's
        // cross-fade.
        val isList = isListLayout()

        toolbar?.isVisible = !isList
        logoLayout?.isVisible = isList

        toolbar?.setupNavigation {
            onBackClicked(it)
        }

        val adapter = MemberListAdapter(adapterCallback)

        // setup for member choice switch
        displaySwitch?.let {
            // The state is set before the listener is attached, so this initial value is not
            // written back to displayMembersScreenAtEachStart.
            it.isChecked = sharedPrefs.displayMembersScreenAtEachStart
            it.setOnCheckedChangeListener { compoundButton, isChecked ->
                onDisplaySwitchChanged(compoundButton, isChecked)
            }
        }

        // Titles and the adapter are set inside this coroutine. The adapter is rebuilt with false
        // before it is attached, whereas mode changes rebuild it with true.
        lifecycleScope.launch {
            toolbar?.setTitle(translator.translate("sg.ui.member.manage"))
            recyclerView?.let {
                adapter.rebuildItems(false)
                it.adapter = adapter
            }

            displaySwitchLabel?.text = translator.translate("sg.ui.member.choice.enable")
            displaySwitchSubtitle?.text = translator.translate("sg.ui.member.choice.desc")
        }

        // The grid starts with a single span; bindAdapter replaces the count with the
        // member_span_count resource once data is populated.
        val layoutManager = GridLayoutManager(requireContext(), 1)
        recyclerView?.layoutManager = layoutManager

        recyclerView?.addItemDecoration(
            SpacingDecoration(
                requireContext().resources.getDimensionPixelSize(
                    TvMainView.member_spacing
                )
            )
        )
        // In list layout, position 0 fills the whole row. For example, with a span count of 4 it
        // takes 4 spans while every member item takes 1. In edit mode every item takes 1.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0 && isListLayout()) {
                    layoutManager.spanCount
                } else {
                    1
                }
            }
        }

        // The emitted value is ignored; applyDisplayMode rereads the mode through isListLayout, so
        // each emission re-applies whatever mode is current.
        viewModel.getMode().observe(viewLifecycleOwner) {
            applyDisplayMode(adapter, layoutManager)
        }

        val memberState = viewModel.memberModelViewState
        // launchWhenResumed pauses this collection while the view lifecycle is below RESUMED and
        // continues it once the view is resumed again.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            memberState.collect { state ->
                progressBar?.isVisible = state is ViewState.Loading
                // Only Populated binds data. Both error kinds end the host activity and log the
                // cause, and any other state only affects the progress bar.
                when (state) {
                    is ViewState.Populated -> {
                        bindAdapter(adapter, layoutManager, state.data)
                    }
                    is ViewState.NorvatorError -> {
                        requireActivity().finish()
                        Log.d(TAG, "NorvatorError: ${state.norvatorError}")
                    }
                    is ViewState.ThrowableError -> {
                        requireActivity().finish()
                        Log.d(TAG, "ThrowableError: ${state.throwable}")
                    }
                    else -> Unit
                }
            }
        }
    }

    // bit 0 of the mode is set while editing
    private fun isListLayout(): Boolean =
        (viewModel.getMode().value as Int) and 1 != 1

    /**
     * The span count is applied right after the adapter receives the model, so the
     * resource-defined column count takes effect together with the first populated items.
     */
    private fun bindAdapter(adapter: MemberListAdapter, layoutManager: GridLayoutManager, data: MemberAdapterModel) {
        adapter.updateFromModel(data)
        layoutManager.spanCount = requireContext().resources.getInteger(IntegerIds.member_span_count)
    }

    private fun applyDisplayMode(adapter: MemberListAdapter, layoutManager: GridLayoutManager) {
        // Bit 0 of the mode set means edit mode. For example, mode 3 gives 3 and 1 = 1, so edit
        // mode, while mode 2 gives 0, so list layout.
        val isEditMode = !isListLayout()
        adapterCallback.editMode = isEditMode
        adapter.rebuildItems(true)

        val showToolbar = if (isEditMode) toolbar
        else logo

        val hideView = if (isEditMode) logo
        else toolbar

        // The cross-fade runs only when both the toolbar and the logo were found, which is what
        // keeps the !! assertions below from throwing.
        if (toolbar != null && logo != null) {
            crossFade(showToolbar!!, hideView!!)
        }

        layoutManager.scrollToPositionWithOffset(0, 0)
        displaySwitchContainer?.visibility = if (isEditMode) View.GONE else View.VISIBLE
        displaySwitchSubtitle?.visibility = if (isEditMode) View.GONE else View.VISIBLE
    }

    private fun crossFade(show: View, hide: View) {
        // Fades the outgoing view out over 150 ms, then completeCrossFade fades the other view in
        // over another 150 ms, so a switch takes about 300 ms.
        hide.animate()
            .alpha(0f)
            .setInterpolator(FastOutSlowInInterpolator())
            .setDuration(150)
            .withEndAction { completeCrossFade(hide, show) }
    }

    private fun completeCrossFade(hide: View, show: View) {
        // The outgoing view becomes GONE so it stops taking layout space. The incoming view is set
        // to alpha 0 before it is made visible, so it does not flash at full opacity.
        hide.visibility = View.GONE
        show.alpha = 0f
        show.visibility = View.VISIBLE
        show.animate()
            .alpha(1f)
            .setInterpolator(FastOutSlowInInterpolator())
            .setDuration(150)
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onDisplaySwitchChanged(buttonView: CompoundButton, enabled: Boolean) {
        // Each toggle is persisted immediately; there is no separate save step.
        sharedPrefs.displayMembersScreenAtEachStart = enabled
    }

    private val adapterCallback = object : MemberListAdapter.MemberCallback() {
        override fun onMemberClick(member: Member, sharedAvatar: View, sharedEdit: View) {
            // The member is stored in the view model before the editor opens, and the avatar and
            // edit views are handed to showEditor along with the container.
            viewModel.setMemberToEdit(member)
            getMemberActions().trackTutorialSkipped()
            MemberEditFragment.showEditor(
                parentFragmentManager,
                ViewIds.fragment_container,
                sharedAvatar,
                sharedEdit
            )
        }

        // Selecting a member ends the screen: the id goes to setMemberResult, then the activity
        // finishes.
        override fun onMemberSelected(id: String) {
            getMemberActions().trackSignOut()
            finishWithId(id)
        }

        override fun onAddMemberClick() {
            viewModel.setMemberToEdit(null)
            getMemberActions().trackAppBackground()
            MemberEditFragment.showEditor(parentFragmentManager, ViewIds.fragment_container)
        }
    }

    private fun finishWithId(memberId: String) {
        requireActivity().run {
            setMemberResult(this, memberId)
            finish()
        }
    }

    private fun getMemberActions(): AnalyticsTracker {
        return AppComponentProvider.getAnalyticsTracker()
    }

    companion object {
        private val TAG = MemberListFragment::class.simpleName

        @JvmStatic
        fun show(fm: FragmentManager, @IdRes containerIdRes: Int) {
            // Replaces whatever occupies the container with a new fragment. The commit is skipped
            // when the manager is already destroyed, so the call then does nothing.
            val ft = fm.beginTransaction()
            ft.replace(containerIdRes, MemberListFragment())
            if (!fm.isDestroyed) ft.commit()
        }

    }
}
