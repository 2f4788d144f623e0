/*
 * Helpers for the member list. One builds its adapter model from the members, the selected id, a
 * limit and translated labels; the other reorders the members.
 */
package app.injection2

import app.di3.Translator
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.Member

internal fun createAdapterModel(
    members: List<Member>,
    selectedMemberId: String,
    maxMemberCount: Int,
    translator: Translator
): MemberAdapterModel {
    return MemberAdapterModel(
        members,
        selectedMemberId,
        translator.translate("sg.ui.member.default.name"),
        maxMemberCount,
        translator.translate("sg.ui.member.edit"),
        translator.translate("sg.ui.action.add"),
        translator.translate("sg.ui.member.choice")
    )
}

/**
 * Works on a copy and returns the receiver unchanged when no member has the id; for [a, b, c] with
 * b selected it returns [b, a, c].
 */
internal fun List<Member>.moveSelectedToTop(selectedMemberId: String): List<Member> {
    return find { it.id == selectedMemberId }?.let { member ->
        toMutableList().also { list ->
            list.remove(member)
            list.add(0, member)
        }
    } ?: this
}
