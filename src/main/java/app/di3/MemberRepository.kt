/*
 * Declares the member-profile operations: list members, list the available icons, and create,
 * update or delete one member, each returning its outcome as a Result.
 */
package app.di3

import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.Result

interface MemberRepository {

    suspend fun getMembers(): Result<List<Member>>

    suspend fun getMemberIcons(): Result<List<MemberIcon>>

    suspend fun createMember(member: Member): Result<Member>

    suspend fun updateMember(member: Member): Result<Member>

    suspend fun deleteMember(memberId: String): Result<Boolean>
}
