/*
 * Shows a grid of member avatars from a MembersViewModel shared with the hosting activity, and
 * lets the user pick one. show pushes the fragment onto the back stack, onCreateView injects
 * dependencies, and onViewCreated gets the view model, wires the toolbar and grid, then observes
 * filteredIcons, whose view state drives the progress bar and the adapter. Picking an avatar
 * stores it in the shared view model and pops the back stack, so the previous screen can read the
 * choice there.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import spacing.SpacingItemDecoration
import app.di.DimenIds
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.di.IntegerIds
import app.di.LayoutIds
import app.di.ViewIds
import app.di3.Translator
import app.injection2.MembersViewModel

class MemberAvatarFragment : Fragment() {

    @Inject
    lateinit var translator: Translator

    private lateinit var viewModel: MembersViewModel
    /**
     * Clicks write to the shared view model and close this screen; viewModel is only assigned in
     * onViewCreated, so the listener depends on clicks arriving after the view exists.
     */
    private val avatarAdapter = MemberAdapter(object : MemberAdapter.OnMemberClickListener {
        override fun onMemberSelected(memberIcon: MemberIcon) {
            viewModel.setChosenAvatar(memberIcon)
            viewModel.isInitialAvatar = false
            parentFragmentManager.popBackStack()
        }
    })

    @Suppress("RedundantNullableReturnType")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Injection runs here, before inflation, so translator is already set when onViewCreated
        // launches the title lookup.
        ExApplication.graph.injectMemberAvatarFragment(this)
        return inflater.inflate(LayoutIds.memberAvatarFragment, container, false)
    }

    @Suppress("NestedLambdaShadowedImplicitParameter")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val vmFactory = ExApplication.viewModelFactory
        // Scoping to requireActivity() instead of this fragment lets the chosen avatar outlive the
        // pop back to the previous screen.
        viewModel = ViewModelProvider(requireActivity(), vmFactory)[MembersViewModel::class.java]

        val toolbar: TopComponentToolbar? = view.findViewById(ViewIds.toolbar)
        toolbar?.apply {
            showBackBtn(backListener = { parentFragmentManager.popBackStack() })
        }

        // The title is translated inside a coroutine tied to the fragment's lifecycle, so the work
        // is cancelled if the fragment is destroyed first.
        lifecycleScope.launch {
            toolbar?.apply {
                setTitle(this@MemberAvatarFragment.translator.translate("sg.ui.member.avatar"))
            }
        }

        view.findViewById<RecyclerView>(ViewIds.avatarList)?.apply {
            layoutManager = GridLayoutManager(
                    requireContext(),
                    requireContext().resources.getInteger(IntegerIds.avatarColumns)
            )
            val horizontalSpacing = requireContext().resources.getDimensionPixelSize(DimenIds.avatarSpacing)
            val dividerItemDecoration = SpacingItemDecoration(horizontalSpacing, recyclerView = this)
            addItemDecoration(dividerItemDecoration)
            adapter = avatarAdapter
        }

        // Each emission is treated as a ViewState: the progress bar is visible only for Loading,
        // Populated replaces the adapter's list, and both error kinds are only logged, leaving the
        // grid as it was.
        viewModel.filteredIcons.observe(viewLifecycleOwner, FunctionObserver {
            // update view state
            (it as ViewState<*>).run {
                view.findViewById<ContentLoadingProgressBar?>(ViewIds.progressBar)?.let { pb ->
                    pb.isVisible = it is ViewState.Loading
                }
                if (this is ViewState.Populated<*>) {
                    avatarAdapter.replaceAvatars(data as List<MemberIcon>)
                } else if (this is ViewState.NorvatorError) {
                    Log.d(screenTag, "NorvatorError: $norvatorError")
                } else if (this is ViewState.ThrowableError) {
                    Log.d(screenTag, "ThrowableError: $throwable")
                }
            }
        })
    }

    companion object {
        private val TAG = MemberAvatarFragment::class.simpleName

        @JvmStatic
        fun show(fm: FragmentManager, @IdRes containerIdRes: Int) {
            val transaction = fm.beginTransaction()
            val fragment = MemberAvatarFragment()

            transaction.replace(containerIdRes, fragment, screenTag)
            transaction.addToBackStack(screenTag)
            // Commit is skipped once the manager is destroyed, so a late call does nothing instead
            // of committing on a dead manager.
            if (!fm.isDestroyed) transaction.commit()
        }

        val screenTag: String?
            get() = TAG
    }
}
