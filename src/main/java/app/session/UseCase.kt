package app.session

import app.di.module.AppPreferences
import app.di3.MemberRepository
import app.norvator.tv.norvator.model.tvapi.getData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import session.SessionInvalidator

/**
 * On each reload event, with members enabled and one selected, checks the account's members; a
 * selected member that is no longer among them is unselected and a new pick is requested.
 */
class UseCase(
    private val scope: CoroutineScope,
    private val areMembersEnabled: MembersEnabledChecker,
    private val memberDataAccess: MemberRepository,
    private val sharedPrefs: AppPreferences,
    private val sessionInvalidator: SessionInvalidator,
    reloadEvent: Flow<Unit>,
) : RemovedMemberUseCase {

    private val requests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    init {
        scope.launch { reloadEvent.collect { checkSelectedMember() } }
    }

    override fun memberSelectionRequests(): Flow<Unit> = requests

    override suspend fun selectMember(memberId: String) {
        sharedPrefs.selectMember(memberId)
        sessionInvalidator.invalidate()
    }

    private suspend fun checkSelectedMember() {
        val selected = sharedPrefs.memberId
        // None selected: "-1" since sign-in (the preference's default), "0" after a reset
        if (selected.isBlank() || selected == "-1" || selected == "0" || !areMembersEnabled.observe().first()) return
        // A failed fetch tells nothing about the member: it stays selected.
        val members = memberDataAccess.getMembers().getData() ?: return
        if (members.none { it.id == selected }) {
            sharedPrefs.resetMemberSelection()
            requests.emit(Unit)
        }
    }
}
