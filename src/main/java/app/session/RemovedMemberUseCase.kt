package app.session

import kotlinx.coroutines.flow.Flow

/**
 * Watches whether the selected member still exists: when it was removed (on another device), the
 * member has to be chosen again.
 */
interface RemovedMemberUseCase {
    /** Emits each time the user must pick a member because the selected one is gone. */
    fun memberSelectionRequests(): Flow<Unit>

    /** Makes [memberId] the selected member; the server session is opened again for it. */
    suspend fun selectMember(memberId: String)
}
