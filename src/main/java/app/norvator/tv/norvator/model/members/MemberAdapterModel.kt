package app.norvator.tv.norvator.model.members

import app.norvator.tv.norvator.model.tvapi.Member

/** What the member picker shows: the members, the chosen one, the limit and its texts. */
data class MemberAdapterModel(
    val members: List<Member>,
    val selectedMemberId: String?,
    val defaultMemberName: String,
    val maxMemberCount: Int,
    val editMemberText: String,
    val addMemberText: String,
    val whoIsWatchingText: String,
)
