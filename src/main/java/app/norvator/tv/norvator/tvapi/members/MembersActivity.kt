package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.di.core.DialogUtils
import app.injection2.MembersContract
import app.injection2.MembersViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.ui.StoreViewModel
import app.ui.navbar.BaseActivity
import io.reactivex.disposables.Disposable

/**
 * The profiles screen: the member list, the member editor and the avatar choice. The intent action
 * sets the mode (MembersContract: "ACTION_CHOOSE_MEMBER_FORCED" picks the active member, whose id
 * comes back under MembersContract.ID_KEY; "ACTION_MANAGE_MEMBERS_EDIT_MODE_FORCED" edits them).
 */
class MembersActivity : BaseActivity() {

    private val membersViewModel: MembersViewModel by lazy {
        ViewModelProvider(this, ExApplication.getViewModelFactory())[MembersViewModel::class.java]
    }

    override val baseController: StoreViewModel
        get() = membersViewModel

    override val showProgressOnCreate: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_members)
        membersViewModel.setAction(intent.action)
        // After recreation the fragment manager restores the screen shown.
        if (savedInstanceState == null) MemberListFragment.show(supportFragmentManager, R.id.fragment_container)
        // What the server refuses (a name too long, removing the only profile) is shown in its words.
        membersViewModel.getErrorEvent().observe(this) { message -> DialogUtils.showMessageDialog(this, message) }
        // Removing the active profile ends its session: who's watching is asked, and the pick renews the session.
        reloginDisposable = membersViewModel.reloginTrigger.subscribe {
            supportFragmentManager.popBackStack()
            chooseMember.launch("ACTION_CHOOSE_MEMBER_FORCED")
        }
    }

    private val chooseMember = registerForActivityResult(MembersContract()) { result ->
        result.selectedMember?.let { membersViewModel.selectMember(it) }
    }

    private var reloginDisposable: Disposable? = null

    override fun onDestroy() {
        reloginDisposable?.dispose()
        super.onDestroy()
    }
}
