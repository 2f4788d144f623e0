/*
 * Edits one member's nickname, kids setting and avatar, and can remove the member. The member
 * comes from the activity-scoped MembersViewModel when the view is created. Saving checks the
 * nickname, records kids-mode analytics and passes the member to the view model; the screen closes
 * only when memberEditResult emits. Tapping the avatar opens MemberAvatarFragment, and any avatar
 * emitted by chosenAvatar is written back into the member. The enter transition is postponed in
 * onCreate and started at the end of onViewCreated. A blank id marks a new member, and id "0" gets
 * a reduced form.
 */
package app.norvator.tv.norvator.tvapi.members

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet
import app.analytics.AnalyticsTracker
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import core.AnalyticsProvider
import app.di.core.registerKeyboardVisibilityListener
import app.di.core.unregisterKeyboardVisibilityListener
import app.di.core.ViewModelFactoryProvider
import kotlinx.coroutines.launch
import app.di.IntegerIds
import app.di.LayoutIds
import app.di.StyleIds
import app.di.ViewIds
import app.di3.Translator
import tv.norvator.norvator_components.FontImageView
import app.ui.extensions.hide
import app.ui.extensions.show
import app.injection2.MembersViewModel
import views.applyTransitionName
import java.util.regex.Pattern
import javax.inject.Inject

class MemberEditFragment : Fragment(LayoutIds.fragmentMemberEdit) {

    companion object {
        val TAG = MemberEditFragment::class.simpleName

        /**
         * Replaces the container with a new editor and adds it to the back stack. Each shared view
         * is paired under its own current transition name, or "" if it has none. onViewCreated
         * names the targets id + "avatar" and id + "edit", so the views only animate when the
         * source views carry those same names. The commit is skipped once the manager is
         * destroyed.
         */
        fun showEditor(fm: FragmentManager, @IdRes containerId: Int, sharedAvatar: View? = null, sharedEdit: View? = null) {
            fm.beginTransaction().apply {
                replace(containerId, MemberEditFragment(), TAG)

                sharedAvatar?.let {
                    addSharedElement(
                        it,
                        ViewCompat.getTransitionName(it) ?: ""
                    )
                }

                sharedEdit?.let {
                    addSharedElement(
                        it,
                        ViewCompat.getTransitionName(it) ?: ""
                    )
                }

                addToBackStack(TAG)
            }.also {
                if (!fm.isDestroyed) {
                    it.commit()
                }
            }
        }
    }

    /**
     * Scoped to the activity rather than this fragment, so the member, chosen avatar and edit
     * result are shared with any other fragment that uses the activity's view model.
     */
    private val viewModel: MembersViewModel by viewModels({ requireActivity() }, factoryProducer = ViewModelFactoryProvider)

    @Inject
    lateinit var translator: Translator

    private var keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var back: AppCompatImageView? = null
    private var save: MaterialButton? = null
    private var memberAvatar: MemberAvatar? = null
    private var memberNickname: AppCompatTextView? = null
    private var nicknameInput: TextInputLayout? = null
    private var nickname: TextInputEditText? = null
    private var isKids: SwitchMaterial? = null
    private var removeMember: MaterialButton? = null
    private var memberEdit: FontImageView? = null
    private var memberLimitation: AppCompatTextView? = null
    private var title: AppCompatTextView? = null

    private var divider: View? = null

    /**
     * Looked up on each access instead of being cached in a field.
     */
    private val analytics: AnalyticsTracker
        get() = AnalyticsProvider.tracker()

    private fun bindViews(view: View) {
        back = view.findViewById(ViewIds.back)
        save = view.findViewById(ViewIds.save)

        memberAvatar = view.findViewById(ViewIds.memberAvatar)
        memberNickname = view.findViewById(ViewIds.memberNickname)

        nicknameInput = view.findViewById(ViewIds.nicknameInput)
        isKids = view.findViewById(ViewIds.isKids)
        removeMember = view.findViewById(ViewIds.removeMember)

        divider = view.findViewById(ViewIds.divider)

        nickname = view.findViewById(ViewIds.nickname)
        memberEdit = view.findViewById(ViewIds.memberEdit)
        memberLimitation = view.findViewById(ViewIds.memberLimitation)
        title = view.findViewById(ViewIds.title)
    }

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    /**
     * Runs on every memberEditResult emission. It sets a null result, pops the screen, and then
     * resets the avatar choice.
     */
    private fun saveAndClose() {
        setMemberResult(requireActivity(), null)
        goBack()
        viewModel.clearChosenAvatar()
    }

    private fun showRemoveDialog() {
        lifecycleScope.launch {
            val removeTitle = translator.translate("sg.ui.osd.member.remove.title", memberToEdit.name)
            val removeMessage = translator.translate("sg.ui.osd.member.remove.desc")
            AlertDialog.Builder(requireContext(), StyleIds.DefaultDialogTheme)
                .setTitle(removeTitle)
                .setMessage(removeMessage)
                .setPositiveButton(translator.translate("sg.ui.action.yes")) { _, _ ->
                    if (!viewModel.removeMember(memberToEdit)) {
                        // Closes only when removeMember returns false; on true the dialog simply
                        // dismisses and the editor stays open.
                        setMemberResult(requireActivity(), null)
                        goBack()
                        viewModel.clearChosenAvatar()
                    }
                }
                .setNegativeButton(translator.translate("sg.ui.action.no"), null)
                .create()
                .show()
        }
    }

    private fun setNicknameError(errorMessage: String) {
        nicknameInput?.let {
            // An empty or blank message turns the error off, which is how the watcher clears it.
            it.isErrorEnabled = errorMessage.isNotBlank()
            it.error = errorMessage
        }
    }

    private val nicknameWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(p0: Editable?) {
            // Any edit to the nickname removes the "name required" error shown by saveMember.
            setNicknameError("")
        }
    }

    // Rejects input containing surrogate or other-symbol characters, such as emoji.
    private inner class ControlCharFilter : InputFilter {
        /**
         * Returning "" drops the whole inserted chunk, not just the offending character, so
         * pasting "ab" plus an emoji inserts nothing. Returning null accepts the input unchanged.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return ""
                }
            }
            return null
        }
    }

    private lateinit var memberToEdit: Member
    /**
     * With matches(), the whole text must be one or more characters and none may be a line break.
     * For example, "" fails and shows the error, while "Ann" passes.
     */
    private val nicknamePattern = Pattern.compile(".+")

    private fun saveMember() {
        if (nicknamePattern.matcher(nickname?.text.toString()).matches()) {
            nickname?.hide()
            memberToEdit.name = nickname?.text.toString()

            // A blank id means a new member, so kids mode is always tracked. For an existing
            // member it is tracked only when the switch differs from the stored flag. For example,
            // stored false with the switch on gives true != false, so it is tracked. If the switch
            // view is missing, let yields null, null != false is true, and it is tracked as well.
            if (!memberToEdit.id.isBlank()) {
                if (isKids?.let { memberToEdit.kids != it.isChecked } != false) {
                    analytics.trackKidsMode(isKids?.isChecked ?: false)
                }
            } else {
                analytics.trackKidsMode(isKids?.isChecked ?: false)
            }

            // The flag is set after the comparison above, because setting it first would make
            // every comparison equal.
            memberToEdit.kids = isKids?.isChecked ?: false
            viewModel.saveMember(memberToEdit)
            viewModel.clearChosenAvatar()
        } else {
            lifecycleScope.launch {
                setNicknameError(translator.translate("sg.ui.member.name.required"))
            }
        }
    }

    private fun showAvatar(icon: MemberIcon) {
        memberAvatar?.setAvatar(icon.url)
    }

    private fun updateLabels(isNewMember: Boolean) {
        lifecycleScope.launch {
            // The "0" member gets an extra explanatory label. Its removal, kids switch and divider
            // are hidden in onViewCreated.
            if (memberToEdit.id == "0") {
                memberLimitation?.let {
                    it.visibility = View.VISIBLE
                    it.text = translator.translate("sg.ui.member.default.desc")
                }
            }
            title?.text = translator.translate(if (isNewMember) "sg.ui.member.new" else "sg.ui.member.edit")
            save?.text = translator.translate("sg.ui.action.save")
            nicknameInput?.hint = translator.translate("sg.ui.member.name")
            isKids?.text = translator.translate("sg.ui.member.kids")
            removeMember?.text = translator.translate("sg.ui.member.remove")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Shows focus on the nickname while the keyboard is visible and drops it when hidden.
        // Before bindViews runs, nickname is null, so early callbacks do nothing.
        keyboardVisibilityListener = requireActivity().registerKeyboardVisibilityListener { visible ->
            if (visible) {
                nickname?.requestFocus()
            } else {
                nickname?.clearFocus()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ExApplication.appComponent().injectMemberEditFragment(this)

        // Holds the shared-element animation until startPostponedEnterTransition at the end of
        // onViewCreated, after the target views have their transition names.
        postponeEnterTransition()
        sharedElementEnterTransition = TransitionSet().apply {
            // The same set is reused for the return transition, so entering and leaving animate
            // with equal duration and interpolator.
            duration = requireContext().resources.getInteger(IntegerIds.transitionDuration).toLong()
            interpolator = FastOutSlowInInterpolator()
            addTransition(ChangeBounds())
            addTransition(ChangeClipBounds())
            addTransition(ChangeTransform())
        }
        sharedElementReturnTransition = sharedElementEnterTransition
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        // The avatar choice is also cleared on detach, covering exits by back or removal that
        // bypass saveAndClose.
        activity?.let { viewModel.clearChosenAvatar() }
        keyboardVisibilityListener?.let { requireActivity().unregisterKeyboardVisibilityListener(it) }
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews(view)
        // memberToEdit is lateinit, so saveMember, showRemoveDialog and updateLabels must not run
        // before this assignment.
        memberToEdit = viewModel.getMemberToEdit()

        // Seeds the shared chosen avatar with the member's current icon before the collector below
        // starts.
        viewModel.chooseAvatar(memberToEdit.icon)

        back?.setOnClickListener { goBack() }
        save?.setOnClickListener { saveMember() }

        if (memberToEdit.id == "0") {
            divider?.visibility = View.GONE
            removeMember?.visibility = View.GONE
            isKids?.visibility = View.GONE
        } else {
            // A member not yet saved has nothing to remove.
            if (memberToEdit.id.isBlank()) {
                removeMember?.visibility = View.GONE
            } else {
                removeMember?.setOnClickListener { showRemoveDialog() }
            }
        }

        updateLabels(memberToEdit.id.isBlank())

        // The read-only nickname label is hidden because the editable field takes its place.
        view.findViewById<AppCompatTextView>(ViewIds.memberNickname)?.visibility = View.GONE
        view.findViewById<MemberAvatar>(ViewIds.memberAvatar)
            ?.setOnClickListener {
                MemberAvatarFragment.show(parentFragmentManager, ViewIds.container)
            }

        showAvatar(memberToEdit.icon)
        nickname?.apply {
            setText(memberToEdit.name)
            requestFocus()
            addTextChangedListener(nicknameWatcher)
            // Filters are set after setText, so the existing name is not filtered, but later
            // typing is.
            filters = arrayOf(ControlCharFilter())
            show()
        }
        isKids?.isChecked = memberToEdit.kids
        // Collection runs only while the fragment is resumed and suspends otherwise.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.chosenAvatar.collect {
                // Preloads only real, newly chosen images; blank URLs and the initial avatar are
                // skipped. The icon is still written into memberToEdit either way, so saving keeps
                // the latest choice.
                if (it.url.isNotBlank() && !viewModel.isInitialAvatar) {
                    ExApplication.services().imageLoader().preload(it.url)
                }
                memberToEdit.icon = it
                showAvatar(it)
            }
        }

        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.memberEditResult.collect {
                saveAndClose()
            }
        }

        // The names depend on the member id, so two members' editors never share transition names.
        memberAvatar?.applyTransitionName(memberToEdit.id + "avatar")
        memberEdit?.applyTransitionName(memberToEdit.id + "edit")

        startPostponedEnterTransition()
    }
}
