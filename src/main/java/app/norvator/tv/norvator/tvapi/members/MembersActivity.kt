package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.injection2.MembersViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.ui.StoreViewModel
import app.ui.navbar.BaseActivity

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
    }
}
